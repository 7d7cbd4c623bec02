/**
 * A node of a linked list of items.
 */
public class Item extends ParseTree {
    private Item next;

    public void setNext(Item next) {
	this.next = next;
    }

    public Item getNext() {
	return next;
    }
}
