/*
 * Pairs an Order with a StaticMap in one holder; both fields are public and mutable.
 */
package com.ralverex.sparklers.communication.network.response;

import com.ralverex.sparklers.map.StaticMap;

public class HistoryModel {

    public Order order;
    public StaticMap map;

    public HistoryModel(Order order, StaticMap map) {
        this.map = map;
        this.order = order;
    }
}
