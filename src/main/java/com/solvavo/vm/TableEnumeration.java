/*
 * Walks a LuaTable's keys in two phases. Positions 1 through table.list.size() come back as Double
 * values, then the entries of the keys vector follow in order. The one-based index drives both
 * phases, and reset rewinds it.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class TableEnumeration implements Enumeration , Serializable {
    public static final long serialVersionUID = 8980316118785864039L;
    public LuaTable table;
    public int index = 1;
    public Vector keys = new Vector(10);

    public TableEnumeration(LuaTable table) {
        this.table = table;
    }


    @Override
    public boolean hasMoreElements() {
        if(index > table.size()+keys.size()) {
            return false;
        }
        return true;
    }

    @Override
    public Object nextElement() throws NoSuchElementException {
        if(index <= table.list.size()) {
            return new Double(index++);
        } else {
            // For example, with a list size of 3, index 5 gives keyIndex 2, so keys element 1 is
            // returned.
            int keyIndex = index++ - table.list.size();
            if(keyIndex > keys.size()) {
                throw new NoSuchElementException();
            }
            return keys.elementAt(keyIndex - 1);
        }
    }

    public void reset() {
        index = 1;
    }

}
