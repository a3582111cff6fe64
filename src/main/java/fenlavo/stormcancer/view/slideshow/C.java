/*
 * Holds one public mutable static int, WITH, which starts at zero.
 */
package fenlavo.stormcancer.view.slideshow;

public class C {
    public static int WITH = 0;
}
