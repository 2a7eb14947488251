// Stand-in of the host platform: marks a getter as a simple property of its class's entity type.
package kd.bos.dataentity.entity;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.METHOD)
public @interface SimplePropertyAttribute {
	/** Property name; empty means the getter name without get/is. */
	String name() default "";
}
