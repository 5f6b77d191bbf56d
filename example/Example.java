import net.drametro.object.mapper.ObjectMapper;

/**
 * Maps an order onto a view of it: customer.name is flattened into customerName, the nested
 * address becomes an AddressView, and the quantity becomes text.
 */
public class Example {

    static class Address {
        String city;
    }

    static class Customer {
        String name;
        Address address;
    }

    static class Order {
        Customer customer;
        int quantity;
    }

    static class AddressView {
        String city;
    }

    static class OrderView {
        String customerName;
        AddressView customerAddress;
        String quantity;
    }

    public static void main(String[] args) {
        Order order = new Order();
        order.customer = new Customer();
        order.customer.name = "Ada";
        order.customer.address = new Address();
        order.customer.address.city = "London";
        order.quantity = 3;

        OrderView view = new ObjectMapper().map(order, OrderView.class);

        System.out.println("customerName=" + view.customerName + ", customerAddress.city=" + view.customerAddress.city
            + ", quantity=\"" + view.quantity + "\"");
    }
}
