/*
 * Method-only annotation kept at runtime, so reflection can read its two required strings and an
 * optional path that defaults to empty.
 */
package tools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ByteApiInfo {

	/**
	 * 接口模块名称 
	 */
	String interName();
	/**
	 * 接口方法名
	 */
	String methodName();
	
	/**
	 * 接口路径 
	 */
	String interPath() default "";
	
}
