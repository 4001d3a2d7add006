/*
 * Wraps an arbitrary value and converts it on demand, mostly by parsing obj.toString(); the
 * numeric and boolean getters return a fallback when that throws a RuntimeException, including the
 * NullPointerException raised when obj is null.
 */
package apk.lib.coder;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型转换
 *
 */
public class Typer {
	public Object obj;

	public Typer(Object obj) {
		this.obj = obj;
	}

	public Long getLong(long def) {
		Long signleResult;
		try {
			// A value such as "3.5" or "abc" throws NumberFormatException here and the method
			// returns def.
			signleResult = Long.valueOf(obj.toString());
		} catch (RuntimeException e) {
			signleResult = Long.valueOf(def);
		}

		return signleResult;
	}

	public Boolean getBoolean() {
		Boolean signleResult;
		try {
			// Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes" give
			// false.
			signleResult = Boolean.valueOf(obj.toString());
		} catch (RuntimeException e) {
			signleResult = Boolean.valueOf(false);
		}

		return signleResult;
	}

	public Float getFloat(float def) {
		Float signleResult;
		try {
			signleResult = Float.valueOf(obj.toString());
		} catch (RuntimeException e) {
			signleResult = Float.valueOf(def);
		}

		return signleResult;
	}

	public Double getDouble(double def) {
		Double signleResult;
		try {
			signleResult = Double.valueOf(obj.toString());
		} catch (RuntimeException e) {
			signleResult = Double.valueOf(def);
		}

		return signleResult;
	}

	public Integer getInt(int def) {
		Integer signleResult;
		try {
			signleResult = Integer.valueOf(obj.toString());
		} catch (RuntimeException e) {
			signleResult = Integer.valueOf(def);
		}

		return signleResult;
	}

	public ArrayMap<String, Typer> getSignleResult() {
		List<ArrayMap<String, Typer>> list = getList();

		return list.isEmpty() ? null : list.get(0);
	}

	public List<ArrayMap<String, Typer>> getList() {
		// The cast checks only that obj is a List, so a non-null value of another type throws
		// ClassCastException here; the element types are not checked.
		List<ArrayMap<String, Typer>> list = (List<ArrayMap<String, Typer>>) this.obj;
		list = list == null ? new ArrayList<ArrayMap<String, Typer>>() : list;

		return list;
	}

	public String getString() {
		String signleResult = "";
		try {
			signleResult = String.valueOf(obj.toString());
		} catch (RuntimeException e) {
		}

		return signleResult;
	}

	public String toString() {
		return (this.obj != null ? getString() : super.toString());
	}
}
