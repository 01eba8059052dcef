/*
 * WebCallback implementation that adds no members or state of its own.
 */
package i7;

final class WebCallbackStub implements WebCallback {
}
