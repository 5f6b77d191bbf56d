package net.drametro.object.mapper.annotations.group;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.drametro.object.mapper.construction.converter.Converter;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.construction.rule.MappingRule;

/**
 * Configures a property, on its field or on its getter or setter, for the groups named, or for
 * every group through All: whether it is in them, and the converter, post processor and rules it
 * uses there. Converter, PostProcessor and MappingRule themselves stand for none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface PropertyGroup {

    Class<?>[] value();

    boolean included() default true;

    Class<? extends Converter> converter() default Converter.class;

    Class<? extends PostProcessor> postProcessor() default PostProcessor.class;

    Class<? extends MappingRule>[] rules() default {};
}
