/*
 * Orders customers by getOrder() the same way: ordinary values in string order and "#" last. Two
 * equal ordinary values fall through to compareTo, which returns 0.
 */
package com.talvalor.officetwo.util;

import com.talvalor.officetwo.beans.CustomerBean;

import java.util.Comparator;

public class PinyinComparatorCustomer implements Comparator<CustomerBean> {

    public int compare(CustomerBean o1, CustomerBean o2) {
        if (o1.getOrder().equals("#") && o2.getOrder().equals("#")) {
            return 0;
        } else if (o2.getOrder().equals("#")) {
            return -1;
        } else if (o1.getOrder().equals("#")) {
            return 1;
        } else {
            return o1.getOrder().compareTo(o2.getOrder());  
        }  
    }
  
}
