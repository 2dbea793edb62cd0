/*
 * A response whose payload is a bare DataCore.
 */
package ir.torravel.prestashop.CoreClasses;

public class SimpleResponseCore {
    public class SimpleResponse extends ResponseCore {
        public DataCore data = null;
    }
}
