/*
 * Holds a version label, set to "V7" in each new instance.
 */
package i.app;

public class iPb {
    // 配置当前版本
    public String version = "V7";
}
