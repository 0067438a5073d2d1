/*
 * Turns NUL-separated message strings into model objects: arrays of profiles, a channel window, a
 * member list, a chat-line token and a single user. Records are split on a dash followed by NUL,
 * and fields are split on NUL. Colours arrive as comma-separated red, green and blue triples,
 * sometimes in brackets or replaced by a one-letter code. parseEntries keeps static state across
 * calls, so an entry whose name contains a quote mark builds on the last plain name seen.
 * openWindow builds a ChannelFrame and registers it in the applet's user map under the message's
 * category field.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.lang.reflect.InvocationTargetException;

public final class DataParser
{
  /**
   * These fields are shared by every parseEntries call and are never reset here, so a quoted name
   * can take its base from an entry parsed in an earlier call.
   */
  private static String lastName = "";
  private static int suffixCounter = 2;
  public static UserProfile[] parseEntries(String balanceText) {
    // Limit 0 drops trailing empty records.
    String[] entries = balanceText.split("-\000", 0);
    ArrayList parseTree = new ArrayList();
    for (Object entry : entries) {
      String altEntry = (String) entry;
      // replace removes every occurrence of this marker in the record, not only the leading one.
      if (altEntry.startsWith("b\000")) {
        altEntry = altEntry.replace("b\000", "");
      }

      String[] lines = altEntry.split("\000", -1);
      // The first field holds two lines, the name and then the balance; without the second line
      // the index 1 lookup for the balance throws.
      String name = lines[0].split("\n", -1)[0];
      // Example after the plain entry "Anna": a bare quote gives "Anna 2" and raises the counter
      // to 3, and the next bare quote gives "Anna 3". A name of "x" in quotes gives "Anna x"
      // without changing the counter, and neither case updates lastName.
      if (name.equals("\""))
      {
        name = String.format("%1$s %2$s", new Object[] { lastName, Integer.valueOf(suffixCounter) });
        suffixCounter += 1;
      }
      else if (name.contains("\""))
      {
        name = String.format("%1$s %2$s", new Object[] { lastName, name.replace("\"", "") });
      } else {
        // A new plain name restarts the numbering at 2, while a repeated plain name keeps
        // counting.
        if (!lastName.equals(name))
        {
          suffixCounter = 2;
        }
        lastName = name;
      }
      int balance = Integer.parseInt(lines[0].split("[\\n]", -1)[1]);

      // The fourth field is read, so each record needs at least four fields.
      boolean fullBalance = lines[3].contains("full");
      boolean showRank = true;
      // The rank is shown only for balances of 1 or less.
      if (balance > 1) {
        showRank = false;
      }

      char gender = lines[1].charAt(0);

      ArrayList images = new ArrayList();
      // The whole fourth field is stored as one list item; it is not split into paths.
      if (lines[3].contains("pics"))
      {
        images.add(lines[3]);
      }

      parseTree.add(new UserProfile(name, balance, fullBalance, showRank, gender, images));
    }

    return (UserProfile[])parseTree.toArray(new UserProfile[0]);
  }

  public static void openWindow(ChatApplet ca, String body)
  {
    if (!EventQueue.isDispatchThread()) { // the reader thread opens the room window on Swing's thread and waits for it
      try {
        EventQueue.invokeAndWait(() -> openWindow(ca, body));
      } catch (InterruptedException | InvocationTargetException e) {
        e.printStackTrace();
      }
      return;
    }
    try
    {
      // The default limit drops trailing empty fields. Fields up to index 23 are read, so a
      // shorter message throws, the catch below only prints the trace, and no window opens.
      String[] array = body.split("\000");

      String channelCategory = array[1];
      String channel = array[2];
      int rule = Integer.parseInt(array[4]);
      int opUserrule = Integer.parseInt(array[5]);
      int width = Integer.parseInt(array[6]);
      int height = Integer.parseInt(array[7]);
      // Cache lookups use the path with its "pics/" prefix removed.
      Image pic = ChatApplet.imageCache.getImage(array[8].replace("pics/", ""));
      System.out.println(array[8].replace("pics/", ""));
      Color background = new Color(Integer.parseInt(array[12].split("[,]", -1)[0]), 
        Integer.parseInt(array[12].split("[,]", -1)[1]), 
        Integer.parseInt(array[12].split("[,]", -1)[2]));

      Color channelmate = new Color(Integer.parseInt(array[11].split("[,]", -1)[0]), 
        Integer.parseInt(array[11].split("[,]", -1)[1]), 
        Integer.parseInt(array[11].split("[,]", -1)[2]));
      Color user;
      // Exactly "R" means pure red. Otherwise the field is a bracketed triple such as
      // "[10,20,30]", with the bracket stripped from its first and last parts.
      if (array[13].equals("R"))
        user = Color.RED;
      else
        user = new Color(Integer.parseInt(array[13].split("[,]", -1)[0].replace("[", "")), 
          Integer.parseInt(array[13].split("[,]", -1)[1]), 
          Integer.parseInt(array[13].split("[,]", -1)[2].replace("]", "")));
      Color moderator;
      // Same format as the user colour, with "B" meaning pure blue.
      if (array[14].equals("B"))
        moderator = Color.BLUE;
      else {
        moderator = new Color(Integer.parseInt(array[14].split("[,]", -1)[0].replace("[", "")), 
          Integer.parseInt(array[14].split("[,]", -1)[1]), 
          Integer.parseInt(array[14].split("[,]", -1)[2].replace("]", "")));
      }
      int userCount = Integer.parseInt(array[15]);
      int chatlimit = Integer.parseInt(array[16]);
      int floodlimit = Integer.parseInt(array[17]);
      Color topic = new Color(Integer.parseInt(array[18].split("[,]", -1)[0]), 
        Integer.parseInt(array[18].split("[,]", -1)[1]), 
        Integer.parseInt(array[18].split("[,]", -1)[2]));
      // These flags are true only for an exact "T"; field 20 is not read.
      boolean showJoinLeaveMessages = array[19].equals("T");
      boolean showEntrieMessages = array[21].equals("T");
      boolean blockAwayUsers = array[23].equals("T");
      int borderStyle = Integer.parseInt(array[22]);
      ChannelFrame cf = new ChannelFrame(ca, channel, channelCategory, 
        background, channelmate, background, topic, rule, opUserrule, 
        width, height, pic, 
        userCount, chatlimit, floodlimit, 
        topic, showJoinLeaveMessages, showEntrieMessages, blockAwayUsers, 
        borderStyle, user, moderator);

      // The map is keyed by the category field, so a second window for the same category replaces
      // the earlier entry.
      ca.getUserMap().put(channelCategory, cf);

      if (ca.getUserMap().get(channelCategory) == null) {
        System.out.println("leer?");
        ca.getUserMap().put(channelCategory, cf);
      }
      ChannelFrame.applySystemLookAndFeel();
      cf.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static UserInfoList parseGroup(String group) {
    // The channel name is the second field of the whole message; records are then split separately
    // on the dash-NUL separator.
    String[] array = group.split("\000", -1);
    String channelname = array[1];
    String[] entries = group.split("-\000");
    UserInfoList result = new UserInfoList(channelname, group);
    for (Object entry : entries) {
      String parsed = (String) entry;
      String altchan = channelname;
      // Stripping the tag and channel prefix makes this record's fields line up with the records
      // that follow it.
      if (parsed.startsWith("u\000" + altchan)) {
        parsed = parsed.replace("u\000" + altchan + "\000", "");
      }
      String[] lines = parsed.split("\000");
      String name = "";
      // If the second field has a newline, the name is its first line; otherwise the first field
      // is the name.
      if (lines[1].contains("\n"))
        name = lines[1].split("[\n]")[0];
      else {
        name = lines[0];
      }
      Color color = Color.BLACK;
      // "B" means black; any other value must be a comma-separated triple.
      if (!lines[2].equals("B")) {
        color = new Color(Integer.parseInt(lines[2].split("[,]", -1)[0]), 
          Integer.parseInt(lines[2].split("[,]", -1)[1]), 
          Integer.parseInt(lines[2].split("[,]", -1)[2]));
      } else if (lines[2].equals("B")) {
        color = Color.BLACK;
      }
      HashMap images = new HashMap();
      Boolean gender = null;
      boolean cm = false;
      // Fields from index 3 on are flags. "female" is tested before "male" because it contains
      // "male". Every such field, recognised or not, is also looked up in the image cache and
      // stored under its own text.
      for (int i = 3; i <= lines.length - 1; i++) {
        if (lines[i].contains("female"))
          gender = Boolean.valueOf(false);
        else if (lines[i].contains("male"))
          gender = Boolean.valueOf(true);
        else if (lines[i].contains("away"));
        else if (lines[i].contains("cm"))
          cm = true;
        else if (!lines[i].contains("nose")) if (!lines[i].contains("pillow")) if (!lines[i].contains("devilbomb")) if (!lines[i].contains("newUser")) if (!lines[i].contains("schaf")) if (!lines[i].contains("moderator")); 
        if (lines[i].contains("vip"));

        images.put(lines[i], ChatApplet.imageCache.getImage(lines[i]));
      }
      // Gender stays null when no field names one.
      UserInfo user = new UserInfo(name, gender, 'A', color, images);

      user.setCm(cm);

      result.add(user);
    }
    return result;
  }
  public static Token buildMessage(String body, boolean ignored) {
    String[] x = body.split("\000", -1);
    // Field 1 is shown escaped in the HTML, field 2 is the nick and field 3 the message.
    String nick = x[2];
    String message = x[3];

    String offend = "";
    if (nick.contains("FotoFlirt")) {
      offend = "<tr><td><div style =\"width=\"40\"\"></td><td><hr style=\"border:none;border-top: 1px solid #333333;background-color:#000000;height:1px;\"></div></td></tr>";
    }
    String link = offend + "<a href=\"/serverpp " + x[1] + "|/w " + x[1] + "\" style =\"text-decoration:none; color:BLACK;\" <b>" + x[1] + "</b></a>";

    String html = "<table width=\"100%\" height=\"1%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">" + offend + "<td width=\"1%\" style=\"vertical-align:top;\"><img src=\"" + "http://chat.knuddels.de/pics/nopic_79x79_f.jpg" + "\" width=\"40\" height=\"40\"></td><td valign=\"middle\">" + ChannelFrame.escapeHtml(x[1]) + "</a>";

    // getValue on the returned Token yields the message field.
    return new Token(html, nick, message, true);
  }

  public static UserInfo parseUser(String body)
  {
    String[] array = body.split("\000", -1);
    String name = "";
    if (array[2].contains("\n"))
      name = array[2].split("[\\n]", -1)[0];
    else {
      name = array[2];
    }
    char gender = array[3].charAt(0);
    // Unlike in parseGroup, this colour must always be a plain triple; no letter code is accepted.
    Color color = new Color(Integer.parseInt(array[4].split("[,]", -1)[0]), 
      Integer.parseInt(array[4].split("[,]", -1)[1]), 
      Integer.parseInt(array[4].split("[,]", -1)[2]));
    HashMap imagedata = new HashMap();
    Boolean male = null;
    // Image and flag fields run from index 5 up to a lone "-" field or the end. Each one is cached
    // under its own text, and "female" is tested first because it contains "male".
    for (int i = 5; i <= array.length - 1; i++)
    {
      if (array[i].equals("-")) {
        break;
      }

      if (array[i].contains("female"))
        male = Boolean.valueOf(false);
      else if (array[i].contains("male")) {
        male = Boolean.valueOf(true);
      }

      imagedata.put(array[i], ChatApplet.imageCache.getImage(array[i]));
    }

    String category = null;
    // "-" in field 1 means no category, which is passed on as null.
    if (!array[1].equals("-")) {
      category = array[1];
    }
    return new UserInfo(name, male, gender, color, imagedata, category, null);
  }
}
