package kd.bos.context;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：请求上下文。
 * 登录由宿主负责，替身里只有一个已登录的用户。
 */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return 1L;
    }
}
