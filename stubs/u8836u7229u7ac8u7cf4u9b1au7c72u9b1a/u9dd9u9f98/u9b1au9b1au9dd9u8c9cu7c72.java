// Stand-in for a one-argument callback in the role of RxJava 1's Action1, under the package and
// name the app's code uses (util/ERxUtils$doubleClick$1.java); RxView's clicks call it.
package u8836u7229u7ac8u7cf4u9b1au7c72u9b1a.u9dd9u9f98;

public interface u9b1au9b1au9dd9u8c9cu7c72<T> {
    void call(T t);
}
