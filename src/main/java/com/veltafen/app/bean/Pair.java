/*
 * A generic two-value holder whose fields can change after creation. Both values start as null,
 * since no constructor takes values.
 */
package com.veltafen.app.bean;

/**
 * 一对可修改的值(android.util.Pair 的值不能修改)
 */
public class Pair<F, S> {
	private F first;//第一个值
	private S second;//第二个值

	public F getFirst() {
		return first;
	}
	public void setFirst(F first) {
		this.first = first;
	}
	public S getSecond() {
		return second;
	}
	public void setSecond(S second) {
		this.second = second;
	}
}
