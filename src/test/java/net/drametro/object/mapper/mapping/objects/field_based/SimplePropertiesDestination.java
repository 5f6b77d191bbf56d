/*
 * Field-based destination with a text property and a nested inner object; the outer fields have no
 * setters, so only the mapper writes them, while the inner object's text has both a getter and a
 * setter.
 */
package net.drametro.object.mapper.mapping.objects.field_based;

public class SimplePropertiesDestination {
    private String someProperty;
    private SimplePropertiesDestinationInner someValue;

    public String getSomeProperty() {
        return someProperty;
    }

    public SimplePropertiesDestinationInner getSomeValue() {
        return someValue;
    }

    public static class SimplePropertiesDestinationInner {
        private String someValue;

        public String getSomeValue() {
            return someValue;
        }

        /**
         * SimplePropertiesSource2PostProcessor uses this setter to overwrite the inner text after
         * mapping.
         */
        public void setSomeValue(String someValue) {
            this.someValue = someValue;
        }
    }
}
