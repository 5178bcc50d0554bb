/*
 * Lookup table from each ProxyEventStatus ordinal to a case number from 1 to 15, so switches over
 * that enum can branch on a plain int. The numbers follow the order listed below, from BEFORE as 1
 * to BLOCKED as 15, and do not depend on where each constant sits in the enum.
 */
package com.xk72.charles.gui;

import com.xk72.proxy.ProxyEventStatus;

// Maps ProxyEventStatus ordinals to switch case indices.
final class ProxyEventStatusSwitchMap {
  /**
   * Sized from the enum's constant count at class load. Any constant not assigned below keeps 0,
   * which matches no numbered case and so goes to a switch's default branch; for example, a
   * constant added to the enum later sits at its ordinal with value 0.
   */
  static final int[] $SwitchMap$com$xk72$proxy$ProxyEventStatus = new int[ProxyEventStatus.values().length];

  static {
    // Each assignment has its own try, so if a listed constant is missing from the enum at run
    // time, that lookup throws NoSuchFieldError, only that entry is skipped, and the rest of the
    // table is still filled.
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.BEFORE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_FIRST_LINE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_URL.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_HEADER.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RESOLVING.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.CONNECTING.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.CONNECTED.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVING_REQUEST_BODY.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_REQUEST_BODY.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_RESPONSE_HEADER.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVING_RESPONSE_BODY.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.RECEIVED_RESPONSE_BODY.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.COMPLETE.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.EXCEPTION.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$xk72$proxy$ProxyEventStatus[ProxyEventStatus.BLOCKED.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
  }
}
