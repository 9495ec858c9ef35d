/*
 * One page of a list answer; only items is read, and it stays null when the JSON lacks that field.
 */
package cn.rentero.quan.dto;

import java.io.Serializable;
import java.util.List;

public class PageDTO<T> implements Serializable {
    private List<T> items;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
