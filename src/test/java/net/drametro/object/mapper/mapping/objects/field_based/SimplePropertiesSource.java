/*
 * Field-based source whose constructor sets a text and a nested inner object; its field names,
 * including the inner someValue, match SimplePropertiesDestination's, so both levels can pair up
 * by name.
 */
package net.drametro.object.mapper.mapping.objects.field_based;

public class SimplePropertiesSource {
    private String someProperty;
    private SimplePropertiesInner someValue;

    public SimplePropertiesSource(String someProperty, SimplePropertiesInner someValue) {
        this.someProperty = someProperty;
        this.someValue = someValue;
    }

    public String getSomeProperty() {
        return someProperty;
    }

    public SimplePropertiesInner getSomeValue() {
        return someValue;
    }

    /**
     * The text is set once in the constructor and has no setter.
     */
    public static class SimplePropertiesInner {
        private String someValue;

        public SimplePropertiesInner(String someValue) {
            this.someValue = someValue;
        }

        public String getSomeValue() {
            return someValue;
        }
    }
}
