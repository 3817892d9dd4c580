/*
 * Map whose values are held through soft references, so the garbage collector may clear them under
 * memory pressure. put and remove return null both when no entry existed and when the old value
 * was already cleared.
 */
package com.garvimex.MySchoolMessage.urlimageviewhelper;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 将SoftReference封装的 HashTable，方便管理回收和移除
 * 
 * @param <K>
 * @param <V>
 */
public class SoftReferenceHashTable<K, V> {
    Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();

    public V put(K key, V value) {
        SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
        return old == null ? null : old.get();
    }

    public V get(K key) {
        SoftReference<V> val = mTable.get(key);
        V ret = val == null ? null : val.get();

        // The key is present but its value was collected; the dead entry is removed so cleared
        // references don't pile up in the table.
        if (val != null && ret == null) {
            mTable.remove(key);
        }

        return ret;
    }

    public V remove(K k) {
        SoftReference<V> v = mTable.remove(k);
        return v == null ? null : v.get();
    }
}
