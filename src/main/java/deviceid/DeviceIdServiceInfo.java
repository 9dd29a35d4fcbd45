package deviceid;

/**
 * Marker read by ServiceBinder before it binds the device id service.
 */
public final class DeviceIdServiceInfo {
    public static int classMarker;
}
