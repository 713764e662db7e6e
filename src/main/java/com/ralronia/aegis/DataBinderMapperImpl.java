/*
 * Declares the module's data-binding mapper, which adds only an empty, zero-capacity
 * SparseIntArray constant.
 */
package com.ralronia.aegis;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {

    public static final SparseIntArray EMPTY_MAPPINGS = new SparseIntArray(0);
}
