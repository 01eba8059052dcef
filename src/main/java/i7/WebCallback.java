/*
 * Empty interface; ChromeClient and PageClient hold an instance as their bridge.
 */
package i7;

public interface WebCallback {
}
