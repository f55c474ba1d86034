/*
 * Edits one serial-port setting as five combo boxes and stores it as a single "|"-separated string
 * of Key:value pairs. The constructor picks the port list by operating system, fills each combo in
 * ISerialPort enum order, lays them out, then parses the incoming value to preselect the combos.
 * getValue rebuilds the string from the current selections on each call, so isChanged and
 * applyValue always see the live state. Both directions rely on combo indexes matching enum
 * ordinals and port array positions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import pl.com.galnolix.serialport.ISerialPort;

/**
 * Serial port editor
 */

class SerialPortEditor extends JPanel implements ParamEditor {

  private Parameter param;

  private JLabel portLabel;
  private JLabel speedLabel;
  private JLabel parityLabel;
  private JLabel stopBitsLabel;
  private JLabel dataBitsLabel;

  private JComboBox portCombo;
  private JComboBox speedCombo;
  private JComboBox parityCombo;
  private JComboBox stopBitsCombo;
  private JComboBox dataBitsCombo;

  /**
   * Position i here maps to portValues[i], so all three port arrays must keep the same length and
   * order.
   */
  private String[] portLabels = { "COM 1", "COM 2", "COM 3", "COM 4", "COM 5", "COM 6", "COM 7", "COM 8", "COM 9", "COM 10" };
  /**
   * This is either windowsPorts or unixPorts, chosen once in the constructor. Selecting "COM 3"
   * (index 2) yields COM3 on Windows and /dev/ttyS2 elsewhere.
   */
  private String[] portValues;
  private String[] windowsPorts = { "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10" };
  private String[] unixPorts = { "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3", "/dev/ttyS4", "/dev/ttyS5", "/dev/ttyS6", "/dev/ttyS7", "/dev/ttyS8",
      "/dev/ttyS9" };

  private String[] speedNames;
  private String[] parityNames;
  private String[] stopBitNames;
  private String[] dataBitNames;

  /**
   * Holds the last string set or rebuilt; it is current only after updateValue, which getValue
   * calls.
   */
  private String value;

  // ------------------------------------------------------------------------
  // konstruktor

  SerialPortEditor(final Parameter p) {
    super(new SpringLayout());

    // Any lowercased os.name starting with windows uses COM names; every other system uses
    // /dev/ttyS names.
    String os = System.getProperty("os.name").toLowerCase();
    if (os.startsWith("windows"))
      portValues = windowsPorts;
    else
      portValues = unixPorts;

    portLabel = new JLabel(Messages.getInstance().getString("TVEStringPort.Port_com"));
    parityLabel = new JLabel(Messages.getInstance().getString("TVEStringPort.Parzystosc"));
    stopBitsLabel = new JLabel(Messages.getInstance().getString("TVEStringPort.Bit_stopu"));
    speedLabel = new JLabel(Messages.getInstance().getString("TVEStringPort.Szybkosc"));
    dataBitsLabel = new JLabel(Messages.getInstance().getString("TVEStringPort.Rozmiar_bajtu"));

    // Each name array is filled in values() order, so a combo index equals the enum ordinal that
    // updateValue reads back.
    this.speedNames = buildSpeedNames();
    this.stopBitNames = buildStopBitNames();
    this.parityNames = buildParityNames();
    this.dataBitNames = buildDataBitNames();

    portCombo = new JComboBox(portLabels);
    speedCombo = new JComboBox(speedNames);
    stopBitsCombo = new JComboBox(stopBitNames);
    dataBitsCombo = new JComboBox(dataBitNames);
    parityCombo = new JComboBox(parityNames);

    // Layout needs the combos to exist first. setValue then selects items. A missing or unmatched
    // field leaves its combo on the first item, which JComboBox selects by default.
    layoutComponents();

    setValue(p.getValue());

    // The initial selection comes from p, while edits are written to the parameter returned by
    // getOriginal().
    this.param = p.getOriginal();
  }

  @Override
  public void setEnabled(final boolean enabled) {
    // Children are toggled explicitly because a panel's enabled state does not cascade to its
    // components.
    super.setEnabled(enabled);
    portLabel.setEnabled(enabled);
    portCombo.setEnabled(enabled);
    speedLabel.setEnabled(enabled);
    speedCombo.setEnabled(enabled);
    parityLabel.setEnabled(enabled);
    parityCombo.setEnabled(enabled);
    stopBitsLabel.setEnabled(enabled);
    stopBitsCombo.setEnabled(enabled);
    dataBitsLabel.setEnabled(enabled);
    dataBitsCombo.setEnabled(enabled);
  }

  @Override
  public Parameter applyValue() {
    param.setValue(getValue());
    return param;
  }

  @Override
  public boolean isChanged() {
    // Compares the stored string with one freshly rebuilt from the combos.
    return param.getValue().compareTo(getValue()) != 0;
  }

  // ------------------------------------------------------------------------

  public void setValue(
    final String v ){
    // v must be non-null, since new String(v) throws NullPointerException otherwise.
    value = new String( v );
    parseAndSelect( value );
  }

  public String getValue() {
    // Rebuilding here keeps value in step with whatever the user has selected since setValue.
    updateValue();
    return value;
  }

  // ------------------------------------------------------------------------

  private String[] buildSpeedNames() {
    // Slot i is the display label for the constant at ordinal i, independent of the order of the
    // cases below.
    String[] array = new String[ISerialPort.ESpeed.values().length];

    for (int i = 0; i < ISerialPort.ESpeed.values().length; i++)
      switch (ISerialPort.ESpeed.values()[i]) {
      case BR___110:
        array[i] = new String("110");
        break;
      case BR115200:
        array[i] = new String("115200");
        break;
      case BR128000:
        array[i] = new String("128000");
        break;
      case BR256000:
        array[i] = new String("256000");
        break;
      case BR_14400:
        array[i] = new String("14400");
        break;
      case BR_19200:
        array[i] = new String("19200");
        break;
      case BR_38400:
        array[i] = new String("38400");
        break;
      case BR_56000:
        array[i] = new String("56000");
        break;
      case BR_57600:
        array[i] = new String("57600");
        break;
      case BR__1200:
        array[i] = new String("1200");
        break;
      case BR__2400:
        array[i] = new String("2400");
        break;
      case BR__4800:
        array[i] = new String("4800");
        break;
      case BR__9600:
        array[i] = new String("9600");
        break;
      case BR___300:
        array[i] = new String("300");
        break;
      case BR___600:
        array[i] = new String("600");
        break;
      }

    return array;
  }

  private String[] buildParityNames() {
    // Same ordinal-to-label mapping as buildSpeedNames, for parity.
    String[] array = new String[ISerialPort.EParity.values().length];
    for (int i = 0; i < ISerialPort.EParity.values().length; i++)
      switch (ISerialPort.EParity.values()[i]) {
      case PARITY_EVEN:
        array[i] = new String("Even");
        break;
      case PARITY_MARK:
        array[i] = new String("Mark");
        break;
      case PARITY_NONE:
        array[i] = new String("None");
        break;
      case PARITY_ODD:
        array[i] = new String("Odd");
        break;
      case PARITY_SPACE:
        array[i] = new String("Space");
        break;
      }

    return array;
  }

  private String[] buildStopBitNames() {
    // Same ordinal-to-label mapping, for stop bits, each label written with one decimal place.
    String[] array = new String[ISerialPort.EStopBits.values().length];

    for (int i = 0; i < ISerialPort.EStopBits.values().length; i++)
      switch (ISerialPort.EStopBits.values()[i]) {
      case STOPBITS_1:
        array[i] = new String("1.0");
        break;
      case STOPBITS_1_5:
        array[i] = new String("1.5");
        break;
      case STOPBITS_2:
        array[i] = new String("2.0");
        break;
      }

    return array;
  }

  private String[] buildDataBitNames() {
    // Same ordinal-to-label mapping, for data bits.
    String[] array = new String[ISerialPort.EDataBits.values().length];
    for (int i = 0; i < ISerialPort.EDataBits.values().length; i++)
      switch (ISerialPort.EDataBits.values()[i]) {
      case DATABITS_5:
        array[i] = new String("5");
        break;
      case DATABITS_6:
        array[i] = new String("6");
        break;
      case DATABITS_7:
        array[i] = new String("7");
        break;
      case DATABITS_8:
        array[i] = new String("8");
        break;
      }

    return array;
  }

  // ------------------------------------------------------------------------

  private void updateValue() {
    // Each selected index is used directly as an array position or enum ordinal. The combos start
    // with their first item selected, so an index is present unless the selection is cleared.
    String port = portValues[portCombo.getSelectedIndex()];
    ISerialPort.ESpeed speed = ISerialPort.ESpeed.values()[speedCombo.getSelectedIndex()];
    ISerialPort.EDataBits dataBits = ISerialPort.EDataBits.values()[dataBitsCombo.getSelectedIndex()];
    ISerialPort.EStopBits stopBits = ISerialPort.EStopBits.values()[stopBitsCombo.getSelectedIndex()];
    ISerialPort.EParity parity = ISerialPort.EParity.values()[parityCombo.getSelectedIndex()];

    // Produces Port:<port>|Speed:<speed>|Parity:<parity>|StopBits:<stop bits>|DataBits:<data
    // bits>, with enum parts written by toString(). For example, the second port on Unix starts
    // Port:/dev/ttyS1. parseAndSelect reads this layout back.
    value = new String("Port:" + port + "|Speed:" + speed.toString() + "|Parity:" + parity.toString() + "|StopBits:" + stopBits.toString() + "|DataBits:" + dataBits.toString());
  }

  // ------------------------------------------------------------------------

  private void parseAndSelect(
      String value ){
    ArrayList fieldList = new ArrayList();
    String key = "";
    String val = "";
    String field = "";
    String portName = null;

    ISerialPort.ESpeed speed = null;
    ISerialPort.EDataBits dataBits = null;
    ISerialPort.EStopBits stopBits = null;
    ISerialPort.EParity parity = null;

    // Fields are split on "|" and trimmed. How many are read is whatever TextUtils.count reports
    // for "|" in value.
    int count = TextUtils.count( value, "|" );

    for( int i = 0; i < count; i++ ){
      field = TextUtils.field( value, i, "|" );
      fieldList.add( field.trim() );
    }

    for( Iterator i = fieldList.iterator(); i.hasNext(); ){
      field = (String) i.next();

      // Each field is split at ":" into a trimmed key and value.
      key = TextUtils.field( field, 0, ":" ).trim();
      val = TextUtils.field( field, 1, ":" ).trim();

      // Keys match exactly and case-sensitively, and unknown keys are ignored. For Port, the last
      // occurrence wins.
      if( key.compareTo( "Port" ) == 0 ){
        portName = val;
      } else if( key.compareTo( "Speed" ) == 0 ){
        // Enum values are matched against name(), exactly and case-sensitively. An unmatched value
        // leaves the variable as it was, so a later unmatched repeat does not undo an earlier
        // match.
        for( ISerialPort.ESpeed possible : ISerialPort.ESpeed.values() )
          if( val.compareTo( possible.name() ) == 0 ){
            speed = possible;
            break;
          }
      } else if( key.compareTo( "Parity" ) == 0 ){
        for( ISerialPort.EParity possible : ISerialPort.EParity.values() )
          if( val.compareTo( possible.name() ) == 0 ){
            parity = possible;
            break;
          }
      } else if( key.compareTo( "StopBits" ) == 0 ){
        for( ISerialPort.EStopBits possible : ISerialPort.EStopBits.values() )
          if( val.compareTo( possible.name() ) == 0 ){
            stopBits = possible;
            break;
          }
      } else if( key.compareTo( "DataBits" ) == 0 ){
        for( ISerialPort.EDataBits possible : ISerialPort.EDataBits.values() )
          if( val.compareTo( possible.name() ) == 0 ){
            dataBits = possible;
            break;
          }
      }
    }

    // Port names match ignoring case, so com1 selects COM1 on Windows. A port not in portValues
    // leaves portCombo as it was.
    if( portName != null ){
      for( int i = 0; i < portValues.length; i++ )
        if( portValues[i].compareToIgnoreCase( portName ) == 0 ){
          portCombo.setSelectedIndex( i );
          break;
        }
    }

    // Each found constant is located by identity in values(), so its position is the combo index.
    if( speed != null ){
      for( int i = 0; i < ISerialPort.ESpeed.values().length; i++ )
        if( ISerialPort.ESpeed.values()[i] == speed ){
          speedCombo.setSelectedIndex( i );
          break;
        }
    }

    if( parity != null ){
      for( int i = 0; i < ISerialPort.EParity.values().length; i++ )
        if( ISerialPort.EParity.values()[i] == parity ){
          parityCombo.setSelectedIndex( i );
          break;
        }
    }

    if( dataBits != null ){
      for( int i = 0; i < ISerialPort.EDataBits.values().length; i++ )
        if( ISerialPort.EDataBits.values()[i] == dataBits ){
          dataBitsCombo.setSelectedIndex( i );
          break;
        }
    }

    if( stopBits != null ){
      for( int i = 0; i < ISerialPort.EStopBits.values().length; i++ )
        if( ISerialPort.EStopBits.values()[i] == stopBits ){
          stopBitsCombo.setSelectedIndex( i );
          break;
        }
    }

  }

  // ------------------------------------------------------------------------

  private void layoutComponents() {
    // Components are added in label/combo pairs so each label sits beside its combo in the grid.
    this.add(portLabel);
    this.add(portCombo);
    this.add(speedLabel);
    this.add(speedCombo);
    this.add(parityLabel);
    this.add(parityCombo);
    this.add(stopBitsLabel);
    this.add(stopBitsCombo);
    this.add(dataBitsLabel);
    this.add(dataBitsCombo);

    // The 5 and 2 match the five label/combo pairs added above.
    LayoutUtil.layoutGrid(this, 5, 2, 0, 0, 10, 10);
  }

}
