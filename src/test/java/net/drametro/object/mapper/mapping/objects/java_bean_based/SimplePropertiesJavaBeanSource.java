/*
 * A mapping-test source bean whose accessors are named someProperty and someValue, while the
 * backing fields end in 2, so property names and field names differ. Its nested type holds one
 * string behind a someValue property.
 */
package net.drametro.object.mapper.mapping.objects.java_bean_based;

public class SimplePropertiesJavaBeanSource {
	/**
	 * This field is public, static and not final. It belongs to the class rather than to any
	 * instance and has no getter or setter pair.
	 */
	public static String SOMETHING_STATIC = "Something Static";
	private String someProperty2;
	private SimplePropertiesInner someValue2;

	public SimplePropertiesJavaBeanSource(String someProperty,
			SimplePropertiesInner someValue) {
		this.someProperty2 = someProperty;
		this.someValue2 = someValue;
	}

	public SimplePropertiesJavaBeanSource() {
	}

	public String getSomeProperty() {
		return someProperty2;
	}

	public void setSomeProperty(String someProperty) {
		this.someProperty2 = someProperty;
	}

	public SimplePropertiesInner getSomeValue() {
		return someValue2;
	}

	public void setSomeValue(SimplePropertiesInner someValue) {
		this.someValue2 = someValue;
	}

	public static class SimplePropertiesInner {
		private String someValue2;

		public SimplePropertiesInner(String someValue) {
			this.someValue2 = someValue;
		}

		public SimplePropertiesInner() {

		}

		public String getSomeValue() {
			return someValue2;
		}

		public void setSomeValue(String someValue) {
			this.someValue2 = someValue;
		}
	}
}
