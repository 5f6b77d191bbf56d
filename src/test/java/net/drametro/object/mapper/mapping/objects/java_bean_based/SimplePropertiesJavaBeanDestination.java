/*
 * A mapping-test bean whose getters and setters are named someProperty and someValue, while its
 * fields end in Destination, so property-based access and field-based access see different names.
 * The nested type exposes its single value as someValueDestination.
 */
package net.drametro.object.mapper.mapping.objects.java_bean_based;

public class SimplePropertiesJavaBeanDestination {
	private String somePropertyDestination;
	private SimplePropertiesDestinationInner someValueDestination;

	public SimplePropertiesJavaBeanDestination(String someProperty,
			SimplePropertiesDestinationInner someValue) {
		this.somePropertyDestination = someProperty;
		this.someValueDestination = someValue;
	}

	/**
	 * The no-argument constructor leaves both fields null, so an instance can be created first and
	 * then filled through the setters.
	 */
	public SimplePropertiesJavaBeanDestination() {
	}

	public String getSomeProperty() {
		return somePropertyDestination;
	}

	public void setSomeProperty(String someProperty) {
		this.somePropertyDestination = someProperty;
	}

	public SimplePropertiesDestinationInner getSomeValue() {
		return someValueDestination;
	}

	public void setSomeValue(SimplePropertiesDestinationInner someValue) {
		this.someValueDestination = someValue;
	}

	public static class SimplePropertiesDestinationInner {
		private String someValueDestination;

		public String getSomeValueDestination() {
			return someValueDestination;
		}

		public void setSomeValueDestination(String someValueDestination) {
			this.someValueDestination = someValueDestination;
		}
	}
}
