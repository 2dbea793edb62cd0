/*
 * Three device size classes, each declared with an int code from 0 to 2.
 */
package ir.torravel.prestashop.devices;

public enum DeviceType {
    Mobile(0), Phablet(1), Tablet(2);

    DeviceType(int value) {
    }
}
