package com.talrero.caf.faces.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a managed bean for design tools: its display name and role.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DTManagedBean
{
    String displayName() default "";

    /**
     * Runtime retention lets design tools read the annotation by reflection. Without a value, a
     * bean counts as PAGE.
     */
    BeanType beanType() default BeanType.PAGE;
}
