/*
 * Builds a form with one label and one editor per parameter from a ParamSource, choosing each
 * editor by parameter type, and later saves only what changed. buildLayout rebuilds everything
 * from scratch and keeps the editors list in parameter order. applyEdits walks that list, asks
 * each editor whether it changed, and passes the applied parameter to saveParam. Placement uses
 * GridBag constraints when the layout is a GridBagLayout, and LayoutUtil.layoutGrid with two
 * columns otherwise.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Panel, który można skonfigurować. Tworzone komponenty edycyjne są dobierane
 * na podstawie typy zawartości parametru
 */
public class ParamsPanel extends JPanel {

  protected ParamSource            paramSource  = null;      //źródło parametrów
  /**
   * Holds exactly the ParamEditor instances created by the last buildLayout, in parameter order.
   */
  protected ArrayList              editors      = new ArrayList();           //komponenty edycyjnej poszczególnych parametrów
  /**
   * When non-null, this is applied as both the maximum and the preferred size of editors.
   */
  protected Dimension              editorSize   = null;

  IconButton                  extraComponent = null;     //dodatkowy komp, który zostanie dodany na końcu panelu
  /**
   * The constructor builds the layout before this can be assigned, so a second extra button
   * appears only after refresh.
   */
  IconButton                  secondExtraComponent = null;     // drugi dodatkowy komp, który zostanie dodany na końcu panelu

  /**
   * Konstruktor, panel będzie miał SpringLayout
   * 
   * @param paramSource źródło parametrów
   */
  public ParamsPanel(final ParamSource paramSource) {
    this(paramSource, new SpringLayout(), null);
  }

  /**
   * Konstruktor z podanym layoutem i dodatkowym komponentem
   * 
   * @param _paramSource źródło parametrów
   */
  public ParamsPanel(final ParamSource _paramSource, final LayoutManager2 _layout, final IconButton _extraComponent) {
    super(_layout);
    paramSource = _paramSource;
    extraComponent = _extraComponent;
    // Outer 10-pixel padding, then a frame with an empty title, then inner padding of 10 on every
    // side except the bottom.
    setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createEmptyBorder(10, 10, 10, 10), BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
        BorderFactory.createEmptyBorder(10, 10, 0, 10))));

    // Building happens immediately, so paramSource must already be non-null and getParams is
    // called during construction.
    buildLayout();
  }

  /**
   * Zapisz rzeczywiste zmiany. Zwróci prawdę jeśli zaszły zmiany.
   */
  public boolean applyEdits() {
    ParamEditor paramEditor = null;
    boolean result = false;

    // Every changed editor is saved, not just the first; the result is true if at least one was.
    for (int i = 0; i < editors.size(); i++) {
      paramEditor = (ParamEditor) editors.get(i);
      if (paramEditor.isChanged()) {
        paramSource.saveParam(paramEditor.applyValue());
        result = true;
      }
    }
    return result;
  }

  /**
   * odswież
   */
  public void refresh() {
    buildLayout();
  }

  /**
   * zbuduj widoki
   */
  protected void buildLayout() {
    ParamEditor paramEditor = null;
    JComponent liEditor = null;
    GridBagConstraints c = null;
    int index = 0;

    // Clearing both the components and the editors list keeps refresh from duplicating rows or
    // saving through stale editors.
    removeAll();
    editors.clear();

    if (getLayout() instanceof GridBagLayout) {
      for (Parameter param : paramSource.getParams()) {
        c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        // Each label and editor takes one slot of a two-column grid. Slots 0 and 1 are (0,0) and
        // (1,0). The second parameter's label at slot 2 lands at (0,1) and its editor at slot 3 at
        // (1,1).
        c.gridx = index % 2;
        c.gridy = index / 2;
        c.fill = GridBagConstraints.BOTH;
        add(new JLabel(param.getLabel()), c);

        index++;

        // Reusing c is fine because GridBagLayout keeps its own copy of the constraints on each
        // add.
        c.gridx = index % 2;
        c.gridy = index / 2;
        paramEditor = createEditor(param);
        liEditor = (JComponent) paramEditor;

        if (editorSize != null) {
          liEditor.setMaximumSize(editorSize);
          liEditor.setPreferredSize(editorSize);
        }

        add(liEditor, c);

        editors.add(paramEditor);
        index++;
      }
    } else {
      for (Parameter param : paramSource.getParams()) {
        add(new JLabel(param.getLabel()));
        paramEditor = createEditor(param);
        liEditor = (JComponent) paramEditor;
        // edytor portu szeregowego zachowuje własny rozmiar
        if (param.getType() != ParamType.vt_StringPort)
          if (editorSize != null) {
            liEditor.setMaximumSize(editorSize);
            liEditor.setPreferredSize(editorSize);
          }
        add(liEditor);
        editors.add(paramEditor);
        // index grows once per label/editor pair, so it ends as the number of two-component rows
        // passed to layoutGrid.
        index++;
      }
      // With one extra button, an empty label fills the label column. With two, they share one
      // row. In this branch a secondExtraComponent without an extraComponent is not added.
      if ((extraComponent != null) && (secondExtraComponent == null)) {
        add(new JLabel(""));
        add(extraComponent);
        index++;
      } else if((extraComponent != null) && (secondExtraComponent != null)) {
        add(extraComponent);
        add(secondExtraComponent);
        index++;
      }
      LayoutUtil.layoutGrid(this, index, 2, 5, 5, 5, 5);
    }

    // Components were replaced while the panel may already be visible, so it is repainted and
    // revalidated.
    repaint();
    revalidate();
  }

  /**
   * Utwórz odpowiedni komponent do edycji paramatru
   * 
   * @param param parametr do edycji
   * @return komponent do edycji
   */
  protected ParamEditor createEditor(final Parameter param) {
    // Dispatch is by type, and subtype checks refine vt_Integer and vt_String. A type with no
    // branch ends in IllegalArgumentException.
    if (param.getType() == ParamType.vt_IndexedList)
      return new IndexedListEditor(param, true);
    else if (param.getType() == ParamType.vt_StringList)
      return new StringListEditor(param);
    else if (param.getType() == ParamType.vt_StringValuesList)
      return new StringValuesListEditor(param);
    else if (param.getType() == ParamType.vt_StringPassword) {
      final PasswordParamEditor comp = new PasswordParamEditor(param);
      comp.setEditable(param.isEditable());
      // The tooltip is set only when non-blank, so an empty or whitespace-only tooltip leaves
      // none.
      if (param.getTooltip() != null && !param.getTooltip().isBlank())
        comp.setToolTipText(param.getTooltip());
      return comp;
    } else if (param.getType() == ParamType.vt_Integer) {
      if (param instanceof NumericParameter)
        return new DecimalSpinnerEditor((NumericParameter) param);
      else
        return new IntegerSpinnerEditor(param);
    } else if (param.getType() == ParamType.vt_String) {
      if (param instanceof FileParameter)
        return new FilePathEditor((FileParameter) param);
      else {
        final TextParamEditor comp = new TextParamEditor(param);
        comp.setEditable(param.isEditable());
        if (param.getTooltip() != null && !param.getTooltip().isBlank())
          comp.setToolTipText(param.getTooltip());
        return comp;
      }
    } else if (param.getType() == ParamType.vt_StringPort)
      return new SerialPortEditor(param);
    throw new IllegalArgumentException(
        "Nieobsługiwany typ parametru " + param.getType().name());
  }

  @Override
  public void setEnabled(final boolean b) {
    // Only direct children are toggled; SerialPortEditor overrides setEnabled so its inner combos
    // follow too.
    Component components[] = getComponents();
    for (Component component : components)
      component.setEnabled(b);
    super.setEnabled(b);
  }

}
