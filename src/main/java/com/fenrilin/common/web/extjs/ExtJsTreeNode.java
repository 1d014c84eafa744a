/*
 * Tree node carrying the display attributes of an Ext JS tree (check state, CSS classes,
 * expansion, link and target, icon and tooltip) on top of the generic TreeNode, with itself as
 * TreeNode's third type argument. Each attribute has a getter, a setter and a with-method that
 * calls the setter and returns this, so a node can be built in one chained expression, e.g. new
 * ExtJsTreeNode().withExpanded(true).withQtip("...").
 */
package com.fenrilin.common.web.extjs;

import com.fenrilin.common.type.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtJsTreeNode extends TreeNode<String, String, ExtJsTreeNode> {
    private static final Logger   log = LoggerFactory.getLogger(ExtJsTreeNode.class);

    /**
     * Boxed Boolean, like expanded, so null stays distinct from false and marks an attribute that
     * was never set.
     */
    private Boolean               checked;
    private String                cls;
    private Boolean               expanded;
    private String                href;
    private String                hrefTarget;
    private String                icon;
    private String                iconCls;
    private String                qtip;

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(final Boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the same instance, not a copy, so every chained call changes this node in place.
     */
    public ExtJsTreeNode withChecked(final Boolean checked) {
        setChecked(checked);
        return this;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(final String cls) {
        this.cls = cls;
    }

    public ExtJsTreeNode withCls(final String cls) {
        setCls(cls);
        return this;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(final Boolean expanded) {
        this.expanded = expanded;
    }

    public ExtJsTreeNode withExpanded(final Boolean expanded) {
        setExpanded(expanded);
        return this;
    }

    public String getHref() {
        return href;
    }

    public void setHref(final String href) {
        this.href = href;
    }

    public ExtJsTreeNode withHref(final String href) {
        setHref(href);
        return this;
    }

    public String getHrefTarget() {
        return hrefTarget;
    }

    public void setHrefTarget(final String hrefTarget) {
        this.hrefTarget = hrefTarget;
    }

    public ExtJsTreeNode withHrefTarget(final String hrefTarget) {
        setHrefTarget(hrefTarget);
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public ExtJsTreeNode withIcon(final String icon) {
        setIcon(icon);
        return this;
    }

    public String getIconCls() {
        return iconCls;
    }

    public void setIconCls(final String iconCls) {
        this.iconCls = iconCls;
    }

    public ExtJsTreeNode withIconCls(final String iconCls) {
        setIconCls(iconCls);
        return this;
    }

    public String getQtip() {
        return qtip;
    }

    public void setQtip(final String qtip) {
        this.qtip = qtip;
    }

    public ExtJsTreeNode withQtip(final String qtip) {
        setQtip(qtip);
        return this;
    }
}
