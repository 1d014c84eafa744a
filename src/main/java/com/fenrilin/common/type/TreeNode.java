package com.fenrilin.common.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Generic Tree Node implementation that provides an interface where any Tree Node implementation can be used generically.
 * 
 * @param <T> Type of the ID field of the Node
 * @param <V> Type of the value of the Node
 * @param <K> Type of Node that has the same ID type and value as this node
 */
public class TreeNode<T extends Serializable, V extends Serializable, K extends TreeNode<T,V,K>> implements Serializable {

	/**
	 * Holds the parent reference. setParent and addChild don't link to each other, so callers have
	 * to set both directions themselves.
	 */
	private K parent;
	private T id;
	private String name;
	private V value;
	private List<K> children = new ArrayList<K>();

	public TreeNode() {
	}

	public TreeNode<T,V,K> getParent() {
		return this.parent;
	}

	public void setParent(K parent) {
		this.parent = parent;
	}

	public T getId() {
		return this.id;
	}

	public void setId(T id) {
		this.id = id;
	}

	/**
	 * Fluent setter. The unchecked cast to K is correct only when the subclass declares itself as
	 * K.
	 */
	public K withId(T id) {
		this.setId(id);
		@SuppressWarnings("unchecked")
		K val = (K)this;
		return val;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public K withName(String name) {
		this.setName(name);
		@SuppressWarnings("unchecked")
		K val = (K)this;
		return val;
	}

	public V getValue() {
		return this.value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	public K withValue(V value) {
		this.setValue(value);
		@SuppressWarnings("unchecked")
		K val = (K)this;
		return val;
	}

	public List<K> getChildren() {
		// Returns the live list, so changes made to it change this node.
		return this.children;
	}

	public void setChildren(List<K> children) {
		// Replaces the list outright. Passing null makes addChild, getChildCount and isLeaf throw
		// NullPointerException.
		this.children = children;
	}

	public K withChildren(List<K> children) {
		this.setChildren(children);
		@SuppressWarnings("unchecked")
		K val = (K)this;
		return val;
	}

	/**
	 * Adds a "child" node to this node.
	 * 
	 * @param child Node representing a child
	 */
	public void addChild(K child) {
		this.children.add(child);
	}

	public K withChild(K child) {
		this.addChild(child);
		@SuppressWarnings("unchecked")
		K val = (K)this;
		return val;
	}

	/** Returns the number of children */
	public int getChildCount() {
		return this.getChildren().size();
	}

	/**
	 * Tells whether this node is a leaf or not
	 * 
	 * @return true if this node is a leaf or false otherwise
	 */
	public boolean isLeaf() {
		return this.getChildren().isEmpty();
	}

	/**
	 * Tells whether this node is a leaf or not
	 * 
	 * @return true if this node is a leaf or false otherwise
	 */
	public boolean getLeaf() {
		// Bean-style alias for isLeaf, so that property-based tools see a "leaf" property.
		return this.isLeaf();
	}

}
