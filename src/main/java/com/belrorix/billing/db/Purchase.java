/*
 * Plain data holder for a purchase, with an id, a product id and a quantity. Two purchases are
 * equal only when all three fields match, and the hash mixes the same three fields.
 */
package com.belrorix.billing.db;

public class Purchase {

    protected long id;

    protected String productId;

    protected int quantity;

    public Purchase() {
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getQuantity() {
        return quantity;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Purchase purchase = (Purchase) o;

        if (id != purchase.id) return false;
        if (quantity != purchase.quantity) return false;
        if (productId != null ? !productId.equals(purchase.productId) : purchase.productId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The 64-bit id is folded into an int by XOR-ing its high and low halves, then each field
        // is mixed in with the multiplier 31. For example, id 1, a null productId and quantity 2
        // give 1, then 31, then 31*31+2 = 963.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        result = 31 * result + quantity;
        return result;
    }
}
