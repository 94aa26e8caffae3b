/*
 * Supplies shared building blocks for task index managers that are parameterized by an engine
 * configuration type. Result lists are meant to be walked, not indexed: TaskLazyList turns every
 * element access, mutation and bulk query it overrides into an UnsupportedOperationException.
 * TaskResultIterator fixes the next() protocol, so a subclass only supplies hasNext() and
 * newRecord(). checkArgs gives subclasses a one-call null check over several named arguments. No
 * state is held at this level.
 */
package com.talrero.portal.service.task.impl;

import com.google.common.base.Preconditions;
import com.talrero.portal.service.task.ITaskIndexEngineConfiguration;
import com.talrero.portal.service.task.ITaskIndexManager;
import com.talrero.portal.service.task.ITaskSearchRecord;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public abstract class ATaskIndexManager<T extends ITaskIndexEngineConfiguration>
    implements ITaskIndexManager<T>
{
    /**
     * MessageFormat pattern; {0} is replaced by the argument name taken from the second slot of
     * each checkArgs row.
     */
    private static final String MSG_TEMPLATE = "The argument \"{0}\" cannot be null!";

    /**
     * The add and addAll overrides throw, so nothing is stored in the inherited array through
     * them, and size, contents, equality and indexing are all refused. iterator() is not
     * overridden here; it is the access path the exception message points to, and subclasses
     * decide what it yields.
     */
    protected abstract class TaskLazyList
        extends ArrayList<ITaskSearchRecord>
    {

        private static final long serialVersionUID = -8047983100648573230L;
        private static final String EX_MSG = "Operation not supported. Use an iterator to access the list";

        @Override
        public void add(int i, ITaskSearchRecord e)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean add(ITaskSearchRecord e)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean addAll(Collection<? extends ITaskSearchRecord> c)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean addAll(int i, Collection<? extends ITaskSearchRecord> c)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public void clear()
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean contains(Object o)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean containsAll(Collection<?> c)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean equals(Object o)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public ITaskSearchRecord get(int index)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public int indexOf(Object o)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean isEmpty()
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public int lastIndexOf(Object o)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public ListIterator<ITaskSearchRecord> listIterator()
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public ListIterator<ITaskSearchRecord> listIterator(int index)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public ITaskSearchRecord remove(int index)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean remove(Object o)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean removeAll(Collection<?> c)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public void replaceAll(UnaryOperator<ITaskSearchRecord> operator)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public boolean retainAll(Collection<?> c)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public ITaskSearchRecord set(int index, ITaskSearchRecord element)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public int size()
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public void sort(Comparator<? super ITaskSearchRecord> c)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public Spliterator<ITaskSearchRecord> spliterator()
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public List<ITaskSearchRecord> subList(int fromIndex, int toIndex)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public Object[] toArray()
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

        @Override
        public <A> A[] toArray(A[] a)
        {
            throw new UnsupportedOperationException(EX_MSG);
        }

    }

    /**
     * Iterator skeleton in which subclasses implement hasNext() and newRecord() and next() joins
     * them; forEachRemaining and remove are refused.
     */
    protected abstract class TaskResultIterator
        implements Iterator<ITaskSearchRecord>
    {

        @Override
        public void forEachRemaining(Consumer<? super ITaskSearchRecord> cnsmr)
        {
            throw new UnsupportedOperationException("Operation not supported");
        }

        @Override
        public ITaskSearchRecord next()
        {
            // Everything inside the try is rethrown wrapped in a RuntimeException, including the
            // end-of-list IllegalStateException and any checked exception from newRecord().
            // Callers must inspect getCause() to tell the end-of-list case from a record-building
            // failure.
            try
            {
                if (!hasNext())
                {
                    throw new IllegalStateException("Iterator has already reached end of the list");
                }

                // Reached only after hasNext() returned true; next() keeps no position, so the
                // subclass advances its own cursor here.
                return newRecord();
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Operation not supported");
        }

        /**
         * May throw any checked exception; next() converts it to an unchecked one.
         */
        protected abstract ITaskSearchRecord newRecord()
            throws Exception;

    }

    /**
     * Each row is a pair {value, name}. Rows are checked in order, and the first null value raises
     * IllegalArgumentException. For example, checkArgs(new Object[][] {{query, "query"}}) with
     * query null fails with: The argument "query" cannot be null! Every row needs at least two
     * elements, and the message is formatted for every row, even when its value is non-null.
     */
    protected void checkArgs(Object[][] args)
    {
        Arrays.stream(args).forEach(e ->
        {
            Preconditions.checkArgument(e[0] != null,
                    MessageFormat.format(ATaskIndexManager.MSG_TEMPLATE, e[1]));
        });
    }
}
