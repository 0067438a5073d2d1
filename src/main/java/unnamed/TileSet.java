package unnamed;

/**
 * The codes of the number-card game: the states of a card's cells and of a pattern's tiles, and the
 * results of a round, as the community server sends them.
 */
public class TileSet {

   /** A tile of a pattern that the pattern leaves free (any other code: a tile it needs). */
   public final Byte a = Byte.valueOf((byte) 0);

   /** A cell not marked yet: it can be clicked. */
   public final Byte b = Byte.valueOf((byte) 1);

   /** A marked cell: its number was drawn and the user marked it. */
   public final Byte c = Byte.valueOf((byte) 2);

   /** A cell taken off the card. */
   public final Byte d = Byte.valueOf((byte) 3);

   /** A marked cell under a dab. */
   public final Byte e = Byte.valueOf((byte) 4);

   /** Result: a pattern is complete, the round goes on. */
   public final Byte f = Byte.valueOf((byte) 5);

   /** Result: another player won the round. */
   public final Byte g = Byte.valueOf((byte) 6);

   /** Result: the user won the round (the celebration). */
   public final Byte h = Byte.valueOf((byte) 7);

   /** Result: the round was called off. */
   public final Byte i = Byte.valueOf((byte) 8);

   /** Result: the user won the round (the celebration, with the other picture). */
   public final Byte j = Byte.valueOf((byte) 9);

   /** Result: the round ended without a winner (the numbers ran out). */
   public final Byte k = Byte.valueOf((byte) 10);
}
