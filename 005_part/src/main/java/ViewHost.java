/**
 * Host of a document view that offers named options, its panel, tree, model and disposal.
 */
public interface ViewHost
{
	boolean setOption(String name, boolean value, boolean volatileFlag);
	boolean hasOption(String name, boolean value, boolean volatileFlag);    
	void dispose();
	DocumentPanel getComponent();
	void setModel(Model value);
	Tree getPanel();
}
