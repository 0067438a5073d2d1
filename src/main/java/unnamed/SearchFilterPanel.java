package unnamed;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFilterPanel implements ActionHandler, ItemListener {
   public static final String[] labels = {
      StringDecoder.decode(13116),
      StringDecoder.decode(13145),
      StringDecoder.decode(13175),
      StringDecoder.decode(13204),
      StringDecoder.decode(13233)
   };
   private static final String[] typeKeys = {
      StringDecoder.decode(13257),
      StringDecoder.decode(13268),
      StringDecoder.decode(13282),
      StringDecoder.decode(13293),
      StringDecoder.decode(13304)
   };
   
   private Map namesByType = new HashMap();
   private Map valuesByName = new HashMap();
   private Choice typeChoice;
   private Choice nameChoice;
   private Choice valueChoice;
   private String[] typeNames;
   private DocumentPanel graph;
   private ComponentHost context;
   private int maxValue;
   private Choice fromChoice;
   private Choice toChoice;
   private PageLabel pager;
   private Choice pageSizeChoice;
   private Checkbox flagBox;
   private DocumentPanel statusDisplay;
   private String savedName;
   private String savedType;
   
   public void handle(ComponentHost container, String data) {
      this.context = container;
      bindComponents(container);
      typeNames = data.split(StringDecoder.decode(599))[0].split(StringDecoder.decode(2254));
      int defaultIndex = 99;
      for (int i = 0; i < typeNames.length; i++) {
         List names = new ArrayList();
         namesByType.put(typeNames[i], names);
         
         for (int k = 0; k < typeKeys.length; k++) {
            if (k < defaultIndex) {
               if (typeNames[i].equals(typeKeys[k])) {
                  defaultIndex = k;
               }
            }
         }
      }
      
      String[] names = data.split(StringDecoder.decode(599))[1].split(StringDecoder.decode(446));
      for (int i = 0; i < names.length; i++) {
         String[] typeNameValues = names[i].split(StringDecoder.decode(11936));
         String[] nameTokens = typeNameValues[0].split(StringDecoder.decode(2254));
         String name = nameTokens[0];
         
         for (int typeIndex = 1; typeIndex < nameTokens.length; typeIndex++) {
            byte typeByte = Byte.parseByte(nameTokens[typeIndex]);
            String typeKey = typeKeys[typeByte];
            
            List namesForType = (List) namesByType.get(typeKey);
            if (namesForType != null) {
               namesForType.add(name);
               Collections.sort(namesForType);
            }
         }
         
         String[] values = typeNameValues[1].split(StringDecoder.decode(2254));
         List intValues = new ArrayList();
         for (int k = 0; k < values.length; k++) {
            intValues.add(new Integer(Integer.parseInt(values[k])));
         }
         Collections.sort(intValues);
         Collections.reverse(intValues);
         valuesByName.put(name, intValues);
      }
      
      maxValue = Integer.parseInt(data.split(StringDecoder.decode(599))[2]);
      if (data.split(StringDecoder.decode(599)).length > 3) {
         String status = data.split(StringDecoder.decode(599))[3];
         if (status.split(StringDecoder.decode(2254)).length > 1) {
            savedName = status.split(StringDecoder.decode(2254))[1].trim();
         }
         savedType = status.split(StringDecoder.decode(2254))[0].trim();
      }
      
      populateTypes(defaultIndex);
      itemStateChanged(new ItemEvent(pageSizeChoice, 1, pageSizeChoice.getSelectedItem(), ItemEvent.SELECTED));
   }
   
   private final void bindComponents(ComponentHost container) {
      typeChoice = (Choice) container.findComponent(StringDecoder.decode(13004));
      typeChoice.addItemListener(this);
      typeChoice.removeAll();

      nameChoice = (Choice) container.findComponent(StringDecoder.decode(13013));
      nameChoice.addItemListener(this);
      nameChoice.removeAll();
      
      valueChoice = (Choice) container.findComponent(StringDecoder.decode(13021));
      valueChoice.addItemListener(this);
      valueChoice.removeAll();
      
      graph = (DocumentPanel) container.findComponent(StringDecoder.decode(13033));
      
      fromChoice = (Choice) container.findComponent(StringDecoder.decode(13042));
      fromChoice.addItemListener(this);
      
      toChoice = (Choice) container.findComponent(StringDecoder.decode(13055));
      toChoice.addItemListener(this);
      
      pageSizeChoice = (Choice) container.findComponent(StringDecoder.decode(13068));
      pageSizeChoice.addItemListener(this);
      
      pager = (PageLabel) container.findComponent(StringDecoder.decode(13079));
      
      flagBox = (Checkbox) container.findComponent(StringDecoder.decode(13096));
      flagBox.addItemListener(this);
      
      statusDisplay = (DocumentPanel) container.findComponent(StringDecoder.decode(13104));
      statusDisplay.reset();
   }
   
   private final void populateTypes(int defaultIndex) {
      for (int i = 0; i < typeNames.length; i++) {
         typeChoice.addItem(typeNames[i]);
      }
      if (savedType != null) {
         typeChoice.select(savedType);
      }
      itemStateChanged(new ItemEvent(typeChoice, 1, typeChoice.getSelectedItem(), ItemEvent.SELECTED));
   }
   
   public void itemStateChanged(ItemEvent e) {
      if (e.getSource().equals(typeChoice)) {
         String type = (String) e.getItem();
         String selectedName = nameChoice.getSelectedItem();
         nameChoice.removeAll();
         List namesForType = (List) namesByType.get(type);
         if (namesForType != null) {
            for (Iterator i = namesForType.iterator(); i.hasNext();) {
               nameChoice.add((String) i.next());
            }
            if (namesForType.contains(selectedName)) {
               nameChoice.select(selectedName);
            }
            if (type.equals(savedType)) {
               if (namesForType.contains(savedName)) {
                  nameChoice.select(savedName);
               }
            }
         }
         itemStateChanged(new ItemEvent(nameChoice, 1, nameChoice.getSelectedItem(), ItemEvent.SELECTED));
      }
      else if (e.getSource().equals(nameChoice)) {
         String name = (String) e.getItem();
         String selectedValue = valueChoice.getSelectedItem();
         valueChoice.removeAll();
         List valuesForName = (List) valuesByName.get(name);
         if (valuesForName != null) {
            for (Iterator i = valuesForName.iterator(); i.hasNext();) {
               valueChoice.add("" + i.next());
            }
            for (int i = 0; i < valueChoice.getItemCount(); i++) {
               if (valueChoice.getItem(i).equals(selectedValue)) {
                  valueChoice.select(selectedValue + "");
                  break;
               }
            }
         }
         if (valueChoice.getItemCount() == 1) {
            valueChoice.setEnabled(false);
         }
         else {
            valueChoice.setEnabled(true);
         }
         graph.clearContent();
         List list = (List) valuesByName.get(name);
         Integer from = (Integer) list.get(0);
         Integer to = (Integer) list.get(list.size() - 1);
         graph.showText(buildQuery(indexOfType(typeChoice.getSelectedItem()), name, to, from));
         itemStateChanged(new ItemEvent(valueChoice, 1, valueChoice.getSelectedItem(), ItemEvent.SELECTED));
      }
      else if (e.getSource().equals(fromChoice)) {
         if (Integer.parseInt((String) e.getItem()) > maxValue) {
            fromChoice.select(maxValue + "");
         }
      }
      else if (e.getSource().equals(toChoice)) {
         if (Integer.parseInt((String) e.getItem()) < maxValue) {
            toChoice.select(maxValue + "");
         }
      }
      else if (e.getSource().equals(pageSizeChoice)) {
         int pageSize = Integer.parseInt(pageSizeChoice.getSelectedItem().replace(StringDecoder.decode(981), ""));
         pager.setLabel(pageSize / 75 + "");
      }
      else if (e.getSource().equals(flagBox)) {
         if (flagBox.getState()) {
            statusDisplay.clearContent();
            statusDisplay.showText(StringDecoder.decode(12887));
         }
         else {
            statusDisplay.clearContent();
            statusDisplay.showText(StringDecoder.decode(12941));
         }
      }
      AppController.validateComponent(context);
   }
   
   private final int indexOfType(String type) {
      for (int i = 0; i < typeKeys.length; i++) {
         if (type.equals(typeKeys[i])) {
            return i;
         }
      }
      return 0;
   }
   
   private final String buildQuery(int type, String name, Integer from, Integer to) {
      String query = StringDecoder.decode(12654);
      query += StringDecoder.decode(12730) + name.replace(StringDecoder.decode(362), StringDecoder.decode(4808)) + StringDecoder.decode(12747);
      query += StringDecoder.decode(12778) + formatLabel(type, 20);
      query += StringDecoder.decode(12781);
      query += StringDecoder.decode(12844);
      query += (from.equals(to) ? from + "" : from + StringDecoder.decode(936) + to);
      query += StringDecoder.decode(12879);
      return query;
   }
   
   public static String formatLabel(int type, int need) {
      return StringDecoder.decode(12625) + labels[type].replace(StringDecoder.decode(12639), StringDecoder.decode(12644) + need + StringDecoder.decode(12639)) + StringDecoder.decode(12651);
   }
}
