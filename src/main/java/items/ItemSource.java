package items;

/**
 * Empty marker interface; implementing it requires no methods.
 */
public interface ItemSource {
}
