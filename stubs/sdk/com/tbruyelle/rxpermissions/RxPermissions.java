/* Stand-in for RxPermissions: the app only declares a field of this type. */
package com.tbruyelle.rxpermissions;

public class RxPermissions {
}
