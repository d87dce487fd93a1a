/*
 * Orders invite items by their letter field in plain string order, with "#" placed after every
 * other letter and equal letters kept together; for example, A, then B, then #.
 */
package com.talvalor.officetwo.util;

import com.talvalor.officetwo.activity.setting.SendInviteMessageActivity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SendInviteMessageActivity.Item> {

    @Override
    public int compare(SendInviteMessageActivity.Item lhs, SendInviteMessageActivity.Item rhs) {
        if (lhs.letter.equals(rhs.letter)) {
            return 0;
        } else if (rhs.letter.equals("#")) {
            return -1;
        } else if (lhs.letter.equals("#")) {
            return 1;
        } else {
            return lhs.letter.compareTo(rhs.letter);  
        }  
    }
  
}
