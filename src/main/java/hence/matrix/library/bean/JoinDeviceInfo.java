package hence.matrix.library.bean;

/**
 * A device in a join request (JoinInfo.deviceInfos); nothing reads its fields.
 */
public class JoinDeviceInfo {
}
