// Stand-in of the host platform: names the entity type of an annotated class.
package kd.bos.dataentity.entity;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface DataEntityTypeAttribute {
	String name() default "";
}
