/*
 * Builds a bit code for a table of words read from a packed string, and holds a byte buffer to
 * write such codes into. The constructor decodes each table entry into a word and a code length.
 * It then assigns each entry the next code in table order and stores it bit-reversed with its
 * length in the top 8 bits. Each entry is filed in a tree of Hashtables keyed one character per
 * level. One fixed word is kept apart as terminalCode. The first code longer than 8 bits supplies
 * the 8-bit secondaryCode that flushPending writes to finish a partial byte.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class StringPacker
{
	private Hashtable codeTree;
	private byte[] outputBuffer;
	private int pendingBits;
	private int outputPosition;
	private int terminalCode,secondaryCode;
	private Character[] charCache;
	private Short[] shortCache;
	private long stateLow,stateHigh;

	public StringPacker(String source)
	{
		this.outputBuffer=new byte[65535];
		this.pendingBits=0;
		this.outputPosition=0;
		this.stateLow=0;
		this.stateHigh=0;
		this.codeTree=new Hashtable(1,1F);
		this.initCaches();
		this.buildCodeTable(source);
	}

	// the top 8 bits of value hold the bit count, the rest the bits themselves
	private final void writeBits(int value)
	{
		int count,before;

		// Bits go out lowest first; a partial last byte is stepped back over with pendingBits
		// holding its used bits, so 5 bits then 6 bits leave one full byte plus 3 pending bits.
		count=value>>24;
		before=value-(count<<24);
		if (this.pendingBits!=0&&count>0) {
			count+=this.pendingBits-8;
			before<<=this.pendingBits;
			this.outputBuffer[this.outputPosition++]+=(byte)before;
			before>>=8;
			this.pendingBits=0;
		}
		for (;count>0;before>>=8,count-=8)
			this.outputBuffer[this.outputPosition++]=(byte)before;
		if (count<0) {
			this.outputPosition--;
			this.pendingBits=count+8;
		}
	}

	private final int reverseBits(int value,int width)
	{
		int result,bit;

		result=0;
		bit=1;
		// Mirrors the low width bits: value 0b0011 with width 4 gives 0b1100.
		for (int shift=1<<width-1;width>0;width--) {
			if ((value&bit)!=0)
				result+=shift;
			bit<<=1;
			shift>>=1;
		}
		return result;
	}

	public synchronized byte[] encodeUtf8(String source,int unused)
		throws UnsupportedEncodingException
	{
		return source.getBytes("UTF8");
	}

	// each entry is a length/code size char (or 0xff followed by both) and then the word
	private final void buildCodeTable(String source)
	{
		int length,code,bitLength,codeLength,wordLength,i;
		char c;
		Integer entry;
		String word;

		length=source.length();
		code=1;
		bitLength=-33;
		for (i=0;i<length;i+=wordLength+1) {
			c=source.charAt(i);
			// A short entry packs the word length minus 1 and the code length as length*21+size,
			// so char 47 means a 3-character word with a 5-bit code.
			if (c=='\u00ff') {
				wordLength=source.charAt(i+1)+1;
				codeLength=source.charAt(i+2);
				i+=2;
			} else {
				wordLength=c/21+1;
				codeLength=c%21;
			}
			// An even code is incremented directly; an odd code first drops its trailing 1 bits,
			// lowering bitLength, before the increment; either way it is then shifted left up to
			// the new length.
			if ((code&1)==0) {
				code++;
				while (bitLength<codeLength) {
					code<<=1;
					bitLength++;
				}
			} else {
				while ((code&1)==1) {
					code>>=1;
					bitLength--;
				}
				code++;
				while (bitLength<codeLength) {
					code<<=1;
					bitLength++;
				}
			}
			// Length in the top 8 bits and the reversed code below, the layout writeBits expects.
			entry=new Integer(this.reverseBits(code,codeLength)+(codeLength<<24));
			word=source.substring(i+1,i+wordLength+1);
			// Only the first code longer than 8 bits counts: its top 8 bits are reversed and
			// tagged with a count of 8, since 134217728 is 8 << 24.
			if (this.secondaryCode==0&&codeLength>8)
				this.secondaryCode=this.reverseBits(code>>codeLength-8,8)+134217728;
			if (wordLength==3&&word.equals(StringDecoder.decode(18288)))
				this.terminalCode=entry.intValue();
			else
				this.insertCode(word,entry);
		}
	}

	private final void initCaches()
	{
		this.charCache=new Character[256];
		this.shortCache=new Short[256];
		for (int i=0;i<this.charCache.length;i++) {
			this.charCache[i]=new Character((char)i);
			this.shortCache[i]=new Short((short)i);
		}
	}

	private final void insertCode(String code,Object value)
	{
		this.insertCodeAt(this.codeTree,code,0,value);
	}

	private final void insertCodeAt(Hashtable table,String code,int position,Object value)
	{
		char c;
		Hashtable next;

		c=code.charAt(position);
		// Inner levels key child tables by Short and the last character keys the value by
		// Character, so a word and a longer word sharing its prefix never collide; inserting the
		// same word twice throws RuntimeException.
		if (position+1>=code.length()) {
			if (table.get(this.charKey(c))!=null)
				throw new RuntimeException(new StringBuffer(StringDecoder.decode(18257)).append(code).toString());
			else
				table.put(this.charKey(c),value);
		} else {
			next=(Hashtable)table.get(this.shortKey(c));
			if (next==null) {
				next=new Hashtable(1,1F);
				table.put(this.shortKey(c),next);
			}
			this.insertCodeAt(next,code,position+1,value);
		}
	}

	private final Character charKey(int c)
	{
		int key=c&0xffff;

		// Codes below 256 reuse cached wrappers; larger ones get a new object each call.
		return key<256?this.charCache[key]:new Character((char)key);
	}

	private final Short shortKey(int c)
	{
		int key=c&0xffff;

		return key<256?this.shortCache[key]:new Short((short)key);
	}

	private final void flushPending()
	{
		int before=this.outputPosition;

		if (this.pendingBits!=0) {
			// Writes secondaryCode repeatedly until outputPosition advances, that is, until the
			// partial byte has been completed.
			while (before==this.outputPosition)
				this.writeBits(this.secondaryCode);
		}
	}
}
