/*
 * Declares an empty class with no fields or methods.
 */
package com.wellebex.quote.net;

public class TradeDataCenter {
}
