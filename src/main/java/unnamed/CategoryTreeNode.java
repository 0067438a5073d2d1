/*
 * Builds a fixed two-level tree under the given root object: three labelled branches with leaf
 * children and one standalone leaf. All nodes are created once in the constructor and attached in
 * insertion order, which is the order a tree view shows them.
 */
package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

final class CategoryTreeNode extends DefaultMutableTreeNode
{
  CategoryTreeNode(Object userObject)
  {
    super(userObject);
    DefaultMutableTreeNode flirt = new DefaultMutableTreeNode("Flirt (1660)");
    flirt.add(new DefaultMutableTreeNode("Flirt (50)"));
    flirt.add(new DefaultMutableTreeNode("Flirt 2"));
    flirt.add(new DefaultMutableTreeNode("Flirt 3"));
    flirt.add(new DefaultMutableTreeNode("Flirt 4"));
    add(flirt);

    DefaultMutableTreeNode psssst = new DefaultMutableTreeNode("Psssst");
    psssst.add(new DefaultMutableTreeNode("Psssst 2"));
    psssst.add(new DefaultMutableTreeNode("Psssst 3"));
    psssst.add(new DefaultMutableTreeNode("Psssst 4"));
    psssst.add(new DefaultMutableTreeNode("Psssst 5"));
    add(psssst);
    // A leaf with no children; its label keeps the leading spaces as given.
    add(new DefaultMutableTreeNode("   Suche"));
    DefaultMutableTreeNode flirtPrivate = new DefaultMutableTreeNode("Flirt Private");
    flirtPrivate.add(new DefaultMutableTreeNode("Flirt Private 2"));
    flirtPrivate.add(new DefaultMutableTreeNode("Flirt Private 3"));
    add(flirtPrivate);
  }
}
