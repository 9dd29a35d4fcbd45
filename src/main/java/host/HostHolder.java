package host;

public class HostHolder {
    // the RecyclerView whose children StyleHolder counts
    public Object recyclerView;
}
