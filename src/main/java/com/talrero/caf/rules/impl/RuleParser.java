/*
 * Turns rule text into a tree of terms by first splitting it into tokens that end with an EOF
 * token and then running a recursive-descent grammar over them. Binding strength goes from OR
 * (loosest) through AND, NOT and a single comparison down to operands, and each node is created
 * through the rule builder's definitions looked up by ID. The text, tokens and read position live
 * in fields that each parseTerm call resets, so an instance parses one text at a time. toString
 * walks a term tree the other way and adds parentheses only where a child binds more loosely than
 * its place requires.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IProperty;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;
import com.talrero.caf.rules.impl.comparator.BaseComparator;
import com.talrero.caf.rules.impl.constant.BooleanConstant;
import com.talrero.caf.rules.impl.constant.ObjectArrayConstant;
import com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp;
import com.talrero.caf.rules.impl.object.DefaultTermObjectReference;
import com.talrero.caf.rules.impl.property.DefaultProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the text form of a term and prints a term back to text. The syntax:
 * <pre>
 * expr       := and ( ("||" | "or") and )*
 * and        := unary ( ("&amp;&amp;" | "and") unary )*
 * unary      := ("!" | "not") unary | comparison
 * comparison := operand [ op operand ]     op: == != &gt; &gt;= &lt; &lt;= or a comparator ID (matches, contains ...)
 * operand    := "(" expr ")" | "string" | 'string' | number | true | false | #{binding} | ${binding}
 *             | "[" operand, ... "]" | $variable | id "(" operand, ... ")" | object ("." name ["(" operand, ... ")"])*
 * object     := a registered object name, optionally with arguments kept as part of the name (caf("app"))
 * </pre>
 * Names that are neither operators nor registered objects are taken as object names too.
 */
public class RuleParser implements IRuleParser
{
    /**
     * Insertion order matters to symbolFor, which takes the first key whose value matches, so
     * equals prints as "==" although both "==" and "=" parse to it.
     */
    private static final Map<String, String> SYMBOLS = new LinkedHashMap<String, String>();
    static
    {
        SYMBOLS.put("==", BaseComparator.EQUALS);
        SYMBOLS.put("!=", BaseComparator.NOT_EQUALS);
        SYMBOLS.put(">=", BaseComparator.GREATER_THEN_EQUALS);
        SYMBOLS.put("<=", BaseComparator.LESS_THEN_EQUALS);
        SYMBOLS.put(">", BaseComparator.GREATER_THEN);
        SYMBOLS.put("<", BaseComparator.LESS_THEN);
        SYMBOLS.put("=", BaseComparator.EQUALS);
    }

    private static final int T_EOF = 0, T_IDENT = 1, T_STRING = 2, T_NUMBER = 3, T_BINDING = 4, T_VARIABLE = 5, T_SYMBOL = 6;

    protected IRuleBuilder m_ruleBuilder;

    /**
     * Parse state shared by all grammar methods and set at the start of each parseTerm call.
     */
    private String m_text;
    private List<Token> m_tokens;
    private int m_pos;

    public RuleParser(IRuleBuilder ruleBuilder)
    {
        m_ruleBuilder = ruleBuilder;
    }

    public IRuleBuilder getRuleBuilder()
    {
        return m_ruleBuilder;
    }

    public ITerm parseTerm(String term) throws RuleParseException, RuleException
    {
        if (term == null || term.trim().isEmpty())
            throw new RuleParseException("Empty rule text", 0);
        m_text = term;
        m_tokens = tokenize(term);
        m_pos = 0;
        // Leftover tokens are an error: in "a b", parseOr stops after a and the check below
        // reports "Unexpected 'b'".
        ITerm result = parseOr();
        if (peek().type != T_EOF)
            throw new RuleParseException("Unexpected '" + peek().text + "'", peek().start);
        return result;
    }

    // ---- grammar

    private ITerm parseOr() throws RuleException
    {
        // A lone operand is returned unwrapped; several are gathered into one flat OR node, so "a
        // || b || c" gives OR(a, b, c) rather than nested pairs.
        ITerm left = parseAnd();
        if (!isOp("||", "or"))
            return left;
        ITerm or = create(logicalOp(BaseLogicalOp.OR));
        or.add(left);
        while (isOp("||", "or"))
        {
            next();
            or.add(parseAnd());
        }
        return or;
    }

    private ITerm parseAnd() throws RuleException
    {
        // AND binds tighter than OR because parseOr builds its operands through this method, and
        // it collects its operands into one flat node the same way.
        ITerm left = parseUnary();
        if (!isOp("&&", "and"))
            return left;
        ITerm and = create(logicalOp(BaseLogicalOp.AND));
        and.add(left);
        while (isOp("&&", "and"))
        {
            next();
            and.add(parseUnary());
        }
        return and;
    }

    private ITerm parseUnary() throws RuleException
    {
        // NOT recurses, so "!!a" gives NOT(NOT(a)); it sits above comparison, so "!a == b" parses
        // as NOT(a == b).
        if (isOp("!", "not"))
        {
            next();
            ITerm not = create(logicalOp(BaseLogicalOp.NOT));
            not.add(parseUnary());
            return not;
        }
        return parseComparison();
    }

    private ITerm parseComparison() throws RuleException
    {
        ITerm left = parseOperand();
        Token t = peek();
        String comparatorID = null;
        // At most one comparator is taken, so "a == b == c" stops before the second "==" and
        // parseTerm reports it as unexpected.
        if (t.type == T_SYMBOL && SYMBOLS.containsKey(t.text))
            comparatorID = SYMBOLS.get(t.text);
        else if (t.type == T_IDENT && m_ruleBuilder.getComparatorDef(t.text) != null)
            comparatorID = t.text;
        if (comparatorID == null)
            return left;
        next();
        ITerm comparator = create(m_ruleBuilder.getComparatorDef(comparatorID));
        comparator.add(left);
        comparator.add(parseOperand());
        return comparator;
    }

    private ITerm parseOperand() throws RuleException
    {
        Token t = next();
        switch (t.type)
        {
            case T_STRING:
            {
                // Quoted strings and numbers both become string constants holding their text, so
                // 42 and -3.5 are kept as "42" and "-3.5".
                return constant("string", t.text);
            }
            case T_NUMBER:
            {
                return constant("string", t.text);
            }
            case T_BINDING:
            {
                // The binding text keeps its leading # or $ and both braces, which lets print
                // write it back unchanged.
                return constant("bindingExpression", t.text);
            }
            // A $name variable is a string constant with no value and enabled variable info named
            // by the identifier; print turns it back into $name while the value is still null.
            case T_VARIABLE:
            {
                IConstant c = (IConstant)create(m_ruleBuilder.getConstantDef("string"));
                c.setVariableInfo(new VariableInfo(t.text, null, true));
                return c;
            }
            case T_SYMBOL:
            {
                if ("(".equals(t.text))
                {
                    // Postfix access also applies to a parenthesised expression, as in (a).b.
                    ITerm inner = parseOr();
                    expect(")");
                    return parsePostfix(inner);
                }
                if ("[".equals(t.text))
                {
                    // Array items are full expressions, so [a == 1, b] holds a comparison and an
                    // object reference.
                    ITerm array = create(m_ruleBuilder.getConstantDef("objectArray"));
                    for (ITerm each : parseList("]"))
                        array.add(each);
                    return array;
                }
                // Other symbols in operand position, such as ")" or ",", are errors.
                throw new RuleParseException("Unexpected '" + t.text + "'", t.start);
            }
            case T_IDENT:
            {
                return parsePostfix(parseName(t));
            }
            default:
                // The end of the input reaches this branch, since next returns the EOF token again
                // instead of moving past it.
                throw new RuleParseException("Unexpected end of rule text", t.start);
        }
    }

    private ITerm parseName(Token t) throws RuleException
    {
        // true and false are handled first, so they never become object names.
        if ("true".equals(t.text) || "false".equals(t.text))
            return constant("boolean", t.text);
        boolean call = peek().type == T_SYMBOL && "(".equals(peek().text);
        ITermDef opDef = m_ruleBuilder.getLogicalOpDef(t.text);
        if (opDef == null)
            opDef = m_ruleBuilder.getComparatorDef(t.text);
        // An operator or comparator ID followed by "(" is a call whose arguments become the node's
        // children, as in and(a, b); without the parenthesis the same word falls through and
        // becomes an object reference.
        if (call && opDef != null)
        {
            next();
            ITerm term = create(opDef);
            for (ITerm each : parseList(")"))
                term.add(each);
            return term;
        }
        ITermDef objectDef = m_ruleBuilder.getTermObjectDef(t.text);
        ITerm ref;
        String name = t.text;
        // A name registered as its own object definition gets that definition; every other name,
        // the default ID included, gets the default object reference.
        if (objectDef != null && !DefaultTermObjectReference.DEFAULT_ID.equals(t.text))
            ref = create(objectDef);
        else
            ref = create(m_ruleBuilder.getTermObjectDef(DefaultTermObjectReference.DEFAULT_ID));
        // Arguments of an object call are parsed only to find the closing parenthesis and are then
        // discarded; the raw source from "(" to ")" is appended to the name, so caf ("app")
        // becomes the name caf("app").
        if (call)
        {
            // the arguments of an object are part of its name, as written
            int start = peek().start;
            next();
            parseList(")");
            name = t.text + m_text.substring(start, m_tokens.get(m_pos - 1).end);
        }
        ((ITermObjectReference)ref).setObjectName(name);
        return ref;
    }

    private ITerm parsePostfix(ITerm target) throws RuleException
    {
        ITerm current = target;
        // Each ".name" wraps the term built so far as the first child of a new property, with any
        // call arguments as later children, so a.b.c(x) gives c(b(a), x).
        while (peek().type == T_SYMBOL && ".".equals(peek().text))
        {
            next();
            Token name = next();
            // Only an identifier may follow the dot, so a.5 fails.
            if (name.type != T_IDENT)
                throw new RuleParseException("Property name expected", name.start);
            IProperty property = (IProperty)create(m_ruleBuilder.getPropertyDef(DefaultProperty.DEFAULT_ID));
            property.setPropertyName(name.text);
            property.add(current);
            if (peek().type == T_SYMBOL && "(".equals(peek().text))
            {
                next();
                for (ITerm arg : parseList(")"))
                    property.add(arg);
            }
            current = property;
        }
        return current;
    }

    /**
     * An immediate close gives an empty list; otherwise comma-separated expressions are read until
     * the close, and a trailing comma as in (a,) fails when parseOr meets the ")".
     */
    private List<ITerm> parseList(String close) throws RuleException
    {
        List<ITerm> items = new ArrayList<ITerm>();
        if (peek().type == T_SYMBOL && close.equals(peek().text))
        {
            next();
            return items;
        }
        while (true)
        {
            items.add(parseOr());
            Token t = next();
            if (t.type == T_SYMBOL && close.equals(t.text))
                return items;
            if (t.type != T_SYMBOL || !",".equals(t.text))
                throw new RuleParseException("',' or '" + close + "' expected", t.start);
        }
    }

    private ITerm constant(String defID, String text) throws RuleException
    {
        ITerm term = create(m_ruleBuilder.getConstantDef(defID));
        // Boolean constants parse their text through setConstantFromString; every other constant
        // stores the raw string.
        if (term instanceof BooleanConstant)
            ((BooleanConstant)term).setConstantFromString(text);
        else
            ((IConstant)term).setConstant(text);
        return term;
    }

    private ITermDef logicalOp(String id) throws RuleException
    {
        return m_ruleBuilder.getLogicalOpDef(id);
    }

    private ITerm create(ITermDef def) throws RuleException
    {
        // A missing definition, for example if the builder has no "string" constant, becomes a
        // parse error at the current token position.
        if (def == null)
            throw new RuleParseException("Term is not defined", peek().start);
        return m_ruleBuilder.createTerm(def);
    }

    private boolean isOp(String symbol, String word)
    {
        Token t = peek();
        // Keywords match by exact string equality, so the word forms must be written in lower
        // case.
        return (t.type == T_SYMBOL && symbol.equals(t.text)) || (t.type == T_IDENT && word.equals(t.text));
    }

    private void expect(String symbol) throws RuleParseException
    {
        Token t = next();
        if (t.type != T_SYMBOL || !symbol.equals(t.text))
            throw new RuleParseException("'" + symbol + "' expected", t.start);
    }

    private Token peek()
    {
        return m_tokens.get(m_pos);
    }

    /**
     * Because the EOF token is always last and never stepped past, peek and next cannot run off
     * the end of the list.
     */
    private Token next()
    {
        Token t = m_tokens.get(m_pos);
        if (t.type != T_EOF)
            m_pos++;
        return t;
    }

    // ---- tokenizer

    private static final class Token
    {
        final int type;
        final String text;
        final int start;
        final int end;

        Token(int type, String text, int start, int end)
        {
            this.type = type;
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    private List<Token> tokenize(String s) throws RuleParseException
    {
        List<Token> tokens = new ArrayList<Token>();
        int i = 0;
        int n = s.length();
        while (i < n)
        {
            char c = s.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
                continue;
            }
            int start = i;
            // Either quote kind opens a string that only the same kind closes. A backslash before
            // n, t or r gives that control character and before any other character gives the
            // character itself, so \" yields ".
            if (c == '"' || c == '\'')
            {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < n && s.charAt(i) != c)
                {
                    char ch = s.charAt(i);
                    if (ch == '\\' && i + 1 < n)
                    {
                        char esc = s.charAt(++i);
                        sb.append(esc == 'n' ? '\n' : esc == 't' ? '\t' : esc == 'r' ? '\r' : esc);
                    }
                    else
                        sb.append(ch);
                    i++;
                }
                // A backslash as the very last character is kept as a plain character, after which
                // the loop ends here and reports an unterminated string.
                if (i >= n)
                    throw new RuleParseException("Unterminated string", start);
                i++;
                tokens.add(new Token(T_STRING, sb.toString(), start, i));
            }
            else if ((c == '#' || c == '$') && i + 1 < n && s.charAt(i + 1) == '{')
            {
                int depth = 0;
                boolean inQuote = false;
                char quote = 0;
                int j = i + 1;
                for (; j < n; j++)
                {
                    char ch = s.charAt(j);
                    if (inQuote)
                    {
                        if (ch == quote)
                            inQuote = false;
                    }
                    else if (ch == '"' || ch == '\'')
                    {
                        inQuote = true;
                        quote = ch;
                    }
                    else if (ch == '{')
                        depth++;
                    else if (ch == '}' && --depth == 0)
                        break;
                }
                if (j >= n)
                    throw new RuleParseException("Unterminated binding expression", start);
                i = j + 1;
                tokens.add(new Token(T_BINDING, s.substring(start, i), start, i));
            }
            else if (c == '$' && i + 1 < n && Character.isJavaIdentifierStart(s.charAt(i + 1)))
            {
                i++;
                while (i < n && Character.isJavaIdentifierPart(s.charAt(i)))
                    i++;
                // The variable token's text leaves out the $.
                tokens.add(new Token(T_VARIABLE, s.substring(start + 1, i), start, i));
            }
            else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(s.charAt(i + 1)) && expectsOperand(tokens)))
            {
                i++;
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
                    i++;
                tokens.add(new Token(T_NUMBER, s.substring(start, i), start, i));
            }
            else if (Character.isJavaIdentifierStart(c))
            {
                while (i < n && Character.isJavaIdentifierPart(s.charAt(i)))
                    i++;
                tokens.add(new Token(T_IDENT, s.substring(start, i), start, i));
            }
            else
            {
                // Two-character operators are tried first so ">=" is not split into ">" and "="; a
                // single "&" or "|" matches neither list and is rejected.
                String two = i + 1 < n ? s.substring(i, i + 2) : "";
                if ("==".equals(two) || "!=".equals(two) || ">=".equals(two) || "<=".equals(two)
                    || "&&".equals(two) || "||".equals(two))
                {
                    i += 2;
                    tokens.add(new Token(T_SYMBOL, two, start, i));
                }
                else if ("()[],.!<>=".indexOf(c) >= 0)
                {
                    i++;
                    tokens.add(new Token(T_SYMBOL, String.valueOf(c), start, i));
                }
                else
                    throw new RuleParseException("Unexpected character '" + c + "'", start);
            }
        }
        tokens.add(new Token(T_EOF, "", n, n));
        return tokens;
    }

    /**
     * An operand is expected at the start, after any symbol other than a closing ")" or "]", and
     * after an identifier, which covers operator words such as "and" before -1.
     */
    private static boolean expectsOperand(List<Token> tokens)
    {
        if (tokens.isEmpty())
            return true;
        Token last = tokens.get(tokens.size() - 1);
        return (last.type == T_SYMBOL && !")".equals(last.text) && !"]".equals(last.text)) || last.type == T_IDENT;
    }

    // ---- printing

    private static final int P_OR = 1, P_AND = 2, P_NOT = 3, P_COMPARE = 4, P_OPERAND = 5;

    public String toString(ITerm term) throws RuleException
    {
        StringBuilder sb = new StringBuilder();
        print(term, sb);
        return sb.toString();
    }

    /**
     * Gives OR 1, AND 2, NOT 3 and a two-child comparator 4; every other term, including other
     * logical operators and comparators that print as calls, counts as an operand at 5.
     */
    private int precedence(ITerm term)
    {
        String id = term.getTermDef() != null ? term.getTermDef().getID() : null;
        if (term instanceof BaseLogicalOp)
        {
            if (BaseLogicalOp.OR.equals(id))
                return P_OR;
            if (BaseLogicalOp.AND.equals(id))
                return P_AND;
            if (BaseLogicalOp.NOT.equals(id))
                return P_NOT;
            return P_OPERAND;
        }
        if (term instanceof BaseComparator && term.getTerms().size() == 2)
            return P_COMPARE;
        return P_OPERAND;
    }

    private void printChild(ITerm child, int minPrecedence, StringBuilder sb) throws RuleException
    {
        // Parentheses are added only when the child binds more loosely than its position requires.
        if (precedence(child) < minPrecedence)
        {
            sb.append('(');
            print(child, sb);
            sb.append(')');
        }
        else
            print(child, sb);
    }

    private void print(ITerm term, StringBuilder sb) throws RuleException
    {
        String id = term.getTermDef() != null ? term.getTermDef().getID() : "";
        List<ITerm> children = new ArrayList<ITerm>(term.getTerms());
        IVariableInfo var = term.getVariableInfo();
        if (term instanceof IConstant && var != null && var.isEnabled() && var.getName() != null
            && ((IConstant)term).getConstant() == null)
        {
            sb.append('$').append(var.getName());
            return;
        }
        // Children need a precedence above their parent's, so nested AND or OR nodes get
        // parentheses: AND(OR(a, b), c) prints "(a || b) && c", and AND(AND(a, b), c) prints "(a
        // && b) && c", which parses back to the same tree.
        if (term instanceof BaseLogicalOp && (BaseLogicalOp.AND.equals(id) || BaseLogicalOp.OR.equals(id)) && children.size() > 1)
        {
            String op = BaseLogicalOp.AND.equals(id) ? " && " : " || ";
            int p = precedence(term);
            for (Iterator<ITerm> it = children.iterator(); it.hasNext();)
            {
                printChild(it.next(), p + 1, sb);
                if (it.hasNext())
                    sb.append(op);
            }
            return;
        }
        // The operand of NOT must be an operand, so NOT(a == b) prints "!(a == b)" while NOT(a)
        // prints "!a".
        if (term instanceof BaseLogicalOp && BaseLogicalOp.NOT.equals(id) && children.size() == 1)
        {
            sb.append('!');
            printChild(children.get(0), P_OPERAND, sb);
            return;
        }
        if (term instanceof BaseComparator && children.size() == 2)
        {
            printChild(children.get(0), P_OPERAND, sb);
            // Comparators with a symbol print it; word comparators print their ID, as in x matches
            // "r".
            sb.append(' ').append(symbolFor(id)).append(' ');
            printChild(children.get(1), P_OPERAND, sb);
            return;
        }
        // A binding expression is written raw, without quotes, since its stored text already
        // includes its delimiters; this test runs ahead of the general constant case.
        if (term instanceof IBindingExpression)
        {
            sb.append(((IBindingExpression)term).getConstant());
            return;
        }
        if (term instanceof ObjectArrayConstant)
        {
            sb.append('[');
            printList(children, sb);
            sb.append(']');
            return;
        }
        if (term instanceof BooleanConstant)
        {
            // Booleans print unquoted as true or false, so they parse back as boolean constants.
            sb.append(TermUtils.toBoolean(((IConstant)term).getConstant()));
            return;
        }
        if (term instanceof IConstant)
        {
            // Any other constant prints quoted and a null value prints "", so the number 42,
            // stored as a string, comes back as "42" in quotes.
            Object value = ((IConstant)term).getConstant();
            sb.append('"').append(quote(value == null ? "" : value.toString())).append('"');
            return;
        }
        if (term instanceof ITermObjectReference)
        {
            // The name is written verbatim, including any call text that parseName kept in it.
            sb.append(((ITermObjectReference)term).getObjectName());
            return;
        }
        if (term instanceof IProperty && !children.isEmpty())
        {
            printChild(children.get(0), P_OPERAND, sb);
            sb.append('.').append(((IProperty)term).getPropertyName());
            // A property with no arguments prints without parentheses, so a.b() reparses and
            // prints as a.b.
            if (children.size() > 1)
            {
                sb.append('(');
                printList(children.subList(1, children.size()), sb);
                sb.append(')');
            }
            return;
        }
        // The fallback call form covers other logical operators, comparators with other than two
        // children, and an AND or OR with a single child.
        sb.append(id).append('(');
        printList(children, sb);
        sb.append(')');
    }

    private void printList(List<ITerm> terms, StringBuilder sb) throws RuleException
    {
        for (Iterator<ITerm> it = terms.iterator(); it.hasNext();)
        {
            print(it.next(), sb);
            if (it.hasNext())
                sb.append(", ");
        }
    }

    private static String symbolFor(String comparatorID)
    {
        // Linear search; an ID with no symbol is returned as is.
        for (Map.Entry<String, String> e : SYMBOLS.entrySet())
        {
            if (e.getValue().equals(comparatorID))
                return e.getKey();
        }
        return comparatorID;
    }

    private static String quote(String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Only the quote, the backslash and newline are escaped; tabs and carriage returns are
            // written as they are and read back unchanged inside the quotes.
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c == '\n')
                sb.append("\\n");
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
