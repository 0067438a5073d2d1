public interface Lifecycle {
	void open();

	void close();
	
	void handle(DataNode object);

	void reset();
}
