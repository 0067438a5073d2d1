/*
 * Mutable holder for one unit definition. ProtocolClient.handleUnitDefinitions fills it through
 * its setters, then passes it to the listener in a List. Getters return the stored values
 * directly. Arrays are taken in and handed out by reference, so a caller that changes a returned
 * array changes this object too. Each field keeps its Java default (0, false, null) until its
 * setter runs.
 */
package unnamed;

public class UnitInfo
{
	private int id;
	private String name;
	private String[] options;
	private String[] labels;
	private String description;
	private String category;
	private String[] images;
	private byte level;
	private int cost;
	private byte range;
	private int hitPoints;
	private byte armorType;
	/**
	 * Starts as a zeroed two-element array, so getMapSize is not null before setMapSize runs.
	 */
	private int[] mapSize = new int[2]; 
	private float regeneration;
	private int damage;
	private byte flags;
	private int sight;
	private int movementCount;
	private int attackBonus;
	private float armorBonus;
	private boolean hitAndRun;
	private int attackCount;
	private int[] attackCosts;
	private int[] moveCosts;
	private String[] specials;
	
	public int getId()
	{
		return this.id;
	}
    
    public int getAttackBonus()
    {
        return this.attackBonus;
    }
    
    public int getAttackCount()
    {
        return this.attackCount;
    }
    
    public int[] getMapSize()
    {
        return this.mapSize;
    }
	
	public int getSight()
	{
		return this.sight;
	}
	
	public int getHitPoints()
	{
		return this.hitPoints;
	}
	
	public int getDamage()
	{
		return this.damage;
	}
	
	/**
	 * The byte is widened to int, so an armor type of -1 comes back as -1, not 255.
	 */
	public int getArmorType()
	{
		return this.armorType;
	}
	
	public float getArmorBonus()
	{
		return this.armorBonus;
	}
	
	public float getRegeneration()
	{
		return this.regeneration;
	}
	
	public boolean isHitAndRun()
	{
		return this.hitAndRun;
	}
	
    public String getName()
	{
		return this.name;
	}
	
	public int getMovementCount()
	{
		return this.movementCount;
	}
	
	public String[] getOptions()
	{
		return this.options;
	}
	
	/**
	 * Gives the name, which is null until setName runs.
	 */
	public String toString()
	{
		return this.name;
	}
	
    
    public void setId(int input)
    {
        this.id = input;
    }
	
	public void setDescription(String input)
	{
		this.description = input;
	}
	
	public void setCategory(String inp)
	{
		this.category = inp;
	}
	
	public void setImages(String[] input)
	{
		this.images = input;
	}
	
	public void setLevel(byte input)
	{
		this.level = input;
	}
	
	public int getCost()
	{
		return this.cost;
	}
	
	public void setCost(int input)
	{
		this.cost = input;
	}
	
	/**
	 * Returns the byte as stored, so callers see the signed range -128 to 127.
	 */
	public byte getRange()
	{
		return this.range;
	}
	
	public void setRange(byte input)
	{
		this.range = input;
	}
	/**
	 * handleUnitDefinitions passes a three-entry array, which is stored without a copy.
	 */
	public void setAttackCosts(int[] input)
	{
		this.attackCosts = input;
	}
	
	public void setMoveCosts(int[] input)
	{
		this.moveCosts = input;
	}
	
	public void setName(String input)
	{
		this.name = input;
	}
	
	public void setOptions(String[] input)
	{
		this.options = input;
	}
	
	public void setLabels(String[] input)
	{
		this.labels = input;
	}
	
	public void setHitPoints(int input)
	{
		this.hitPoints = input;
	}
	
	public void setArmorType(byte input)
	{
		this.armorType = input;
	}
	
	/**
	 * Stores the reference as given, without checking its length.
	 */
	public void setMapSize(int[] input)
	{
		this.mapSize = input;	
	}
	
	public void setRegeneration(float input)
	{
		this.regeneration = input;
	}
	
	public void setDamage(int input)
	{
		this.damage = input;
	}
	
	public void setFlags(byte input)
	{
		this.flags = input;
	}
	
	public void setSight(int input)
	{
		this.sight = input;
	}
	
	public void setMovementCount(int input)
	{
		this.movementCount	= input;
	}
	
	public void setAttackBonus(int input)
	{
		this.attackBonus = input;
	}
	
	public void setArmorBonus(float input)
	{
		this.armorBonus = input;
	}
	
	public void setHitAndRun(boolean input)
	{
		this.hitAndRun = input;
	}
	
	public void setAttackCount(int input)
	{
		this.attackCount = input;
	}
	
	public void setSpecials(String[] input)
	{
		this.specials = input;
	}
	
	public String[] getSpecials()
	{
		return this.specials;
	}
}
