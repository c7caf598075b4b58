/*
 * Robolectric tests drive the three screens (the counter screen, the settings list and the
 * add-concept form) by clicking their views and reading back texts, colours, toasts and the
 * activity each one starts. The screens share one saved product list, temp.xml in the app's files
 * directory, so several tests change it on one screen, or write it straight to disk, and then open
 * a fresh main screen to see the result. With no saved file, the tests expect the bundled list of
 * four products. Rows are reached by child position: on the main screen 0 is the name, 1 the
 * price, 3 minus, 4 the count and 5 plus; on settings 0 and 1 are the name and price fields.
 */
package com.welrilia.calculadora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CalculadoraTest {

    /**
     * One-item list in the saved XML layout, with price 3.00 and count 0, used to replace the list
     * on disk or to serve as an imported file.
     */
    private static final String UNA_TORTILLA = "<datos><elemento><concepto>Tortilla</concepto>"
            + "<precio>3.00</precio><cantidad>0</cantidad></elemento></datos>";

    /**
     * setup() takes the activity through create, start and resume, so every call builds a new
     * instance that reads the saved list again at that moment.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Takes the child at index from the container with layoutId and casts it to a LinearLayout,
     * which assumes every child is a row layout.
     */
    private static LinearLayout row(Activity activity, int layoutId, int index) {
        return (LinearLayout) ((LinearLayout) activity.findViewById(layoutId)).getChildAt(index);
    }

    private static int rowCount(Activity activity, int layoutId) {
        return ((LinearLayout) activity.findViewById(layoutId)).getChildCount();
    }

    private static String total(CalculadoraActivity main) {
        return ((TextView) main.findViewById(R.id.totalTextView)).getText().toString();
    }

    private static String text(LinearLayout row, int child) {
        return ((TextView) row.getChildAt(child)).getText().toString();
    }

    private static void click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
    }

    /**
     * The shadow hands back the next queued intent and removes it, so each call checks a different
     * started activity.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Uses a fresh screen each time and compares the explicit component class of the intent the
     * click started.
     */
    private static void assertButtonOpens(Class<? extends Activity> screen, int buttonId, Class<?> target) {
        Activity activity = open(screen);
        click(activity, buttonId);
        assertEquals(target.getName(), startedClass(activity));
    }

    /**
     * File the screens keep the product list in; it is read and written directly to set up or
     * check that list.
     */
    private static File tempXml(Activity activity) {
        return new File(activity.getFilesDir(), "temp.xml");
    }

    /**
     * UTF-8 on both read and write keeps names such as "Caña" byte-identical with what the app
     * stores.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    // Main screen

    @Test
    public void mainOpensWithBundledProductsAndTotalInDigitalFont() throws Exception {
        CalculadoraActivity main = open(CalculadoraActivity.class);
        assertEquals(4, rowCount(main, R.id.conceptoLinearLayout));
        LinearLayout first = row(main, R.id.conceptoLinearLayout, 0);
        // Child 2 is the currency label with spaces on both sides, which sits between the price
        // and the minus button.
        String[] expected = {"Caña", "1.50", " € ", "-", "0", "+"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(first, i));
        }
        // assertSame passes only if the total view holds the very Typeface object that
        // ResourcesCompat returns for this font resource.
        assertSame(ResourcesCompat.getFont(main, R.font.digital7),
                ((TextView) main.findViewById(R.id.totalTextView)).getTypeface());

        // A price written with a decimal comma is not read, but the screen still opens.
        write(tempXml(main), UNA_TORTILLA.replace("3.00", "3,00"));
        // A new instance reads the list with "3,00" and shows zero rows, so the whole list is
        // dropped, not just the bad item.
        assertEquals(0, rowCount(open(CalculadoraActivity.class), R.id.conceptoLinearLayout));
    }

    @Test
    public void countersChangeCountColourAndTotal() {
        CalculadoraActivity main = open(CalculadoraActivity.class);
        LinearLayout cana = row(main, R.id.conceptoLinearLayout, 0);
        LinearLayout pincho = row(main, R.id.conceptoLinearLayout, 2);
        // Pincho is 2.50 and Caña 1.50, so two Pinchos plus one Caña gives 2 × 2.50 + 1.50 = 6.50.
        pincho.getChildAt(5).performClick();
        pincho.getChildAt(5).performClick();
        cana.getChildAt(5).performClick();
        assertEquals("2", text(pincho, 4));
        // The name turns green once its count is above zero.
        assertEquals(Color.GREEN, ((TextView) pincho.getChildAt(0)).getCurrentTextColor());
        assertEquals("6.50 €", total(main));

        // One minus on Caña leaves 6.50 − 1.50 = 5.00 and the name goes back to white at count
        // zero.
        cana.getChildAt(3).performClick();
        assertEquals("0", text(cana, 4));
        assertEquals(Color.WHITE, ((TextView) cana.getChildAt(0)).getCurrentTextColor());
        assertEquals("5.00 €", total(main));
    }

    @Test
    public void minusAtZeroStaysAtZero() {
        CalculadoraActivity main = open(CalculadoraActivity.class);
        LinearLayout vino = row(main, R.id.conceptoLinearLayout, 1);
        vino.getChildAt(3).performClick();
        assertEquals("0", text(vino, 4));
        // With nothing counted the total reads "0 €", with no decimals, unlike "5.00 €" above.
        assertEquals("0 €", total(main));
    }

    @Test
    public void cobrarLocksCountersAndShowsChange() {
        CalculadoraActivity main = open(CalculadoraActivity.class);
        LinearLayout pincho = row(main, R.id.conceptoLinearLayout, 2);
        pincho.getChildAt(5).performClick();
        EditText cantidad = main.findViewById(R.id.cantidadEditText);
        // Paying 10 for one Pincho at 2.50 should leave 10 − 2.50 = 7.50 in change.
        cantidad.setText("10");
        click(main, R.id.cobrarButton);

        assertFalse(pincho.getChildAt(5).isEnabled());
        assertFalse(cantidad.isEnabled());
        assertEquals(View.GONE, cantidad.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) main.findViewById(R.id.cobrarButton).getBackground()).getColor());
        TextView resultado = main.findViewById(R.id.resultadoTextView);
        assertEquals(View.VISIBLE, resultado.getVisibility());
        // The expected text ends with a space after the euro sign.
        assertEquals("Devolver: 7.50 € ", resultado.getText().toString());
    }

    @Test
    public void cobrarRefusesShortEmptyAndMalformedAmounts() {
        CalculadoraActivity main = open(CalculadoraActivity.class);
        LinearLayout pincho = row(main, R.id.conceptoLinearLayout, 2);
        pincho.getChildAt(5).performClick();
        EditText cantidad = main.findViewById(R.id.cantidadEditText);
        String[][] cases = {
                {"2", "La cantidad a pagar es menor que el total"},
                {"", "Ingrese una cantidad"},
                {"1.2.3", "Ingrese una cantidad válida"}};
        // Each case checks the latest toast, so every click must raise its own message; after any
        // refusal the counters and amount field stay usable and no result is shown.
        for (String[] amountAndToast : cases) {
            cantidad.setText(amountAndToast[0]);
            click(main, R.id.cobrarButton);
            assertEquals(amountAndToast[1], ShadowToast.getTextOfLatestToast());
            assertTrue(pincho.getChildAt(5).isEnabled());
            assertTrue(cantidad.isEnabled());
            assertEquals(View.GONE, main.findViewById(R.id.resultadoTextView).getVisibility());
        }
    }

    @Test
    public void reiniciarClearsCountsAndUnlocks() {
        CalculadoraActivity main = open(CalculadoraActivity.class);
        LinearLayout pincho = row(main, R.id.conceptoLinearLayout, 2);
        pincho.getChildAt(5).performClick();
        EditText cantidad = main.findViewById(R.id.cantidadEditText);
        // Paying 5 for 2.50 locks the screen first, so reiniciar is tested from the locked state.
        cantidad.setText("5");
        click(main, R.id.cobrarButton);
        click(main, R.id.reiniciarButton);

        assertEquals("0", text(pincho, 4));
        assertTrue(pincho.getChildAt(3).isEnabled());
        assertTrue(cantidad.isEnabled());
        assertEquals(View.VISIBLE, cantidad.getVisibility());
        assertEquals("0 €", total(main));
    }

    @Test
    public void ajustesOpensSettings() {
        assertButtonOpens(CalculadoraActivity.class, R.id.ajustesButton, CalculadoraSettings.class);
    }

    // Settings

    @Test
    public void settingsOpensWithOneEditableRowPerProduct() {
        CalculadoraSettings settings = open(CalculadoraSettings.class);
        assertEquals(4, rowCount(settings, R.id.containerLayout));
        LinearLayout last = row(settings, R.id.containerLayout, 3);
        // Rows follow the bundled order, so index 3 is the fourth product with its price as plain
        // text.
        assertEquals("Refresco", text(last, 0));
        assertEquals("1.80", text(last, 1));
    }

    @Test
    public void priceFieldTakesOnlyUnsignedDecimalsOfUpToEightCharacters() {
        CalculadoraSettings settings = open(CalculadoraSettings.class);
        EditText precio = (EditText) row(settings, R.id.containerLayout, 0).getChildAt(1);
        // Clearing first and appending one character at a time runs the field's filters on each
        // keystroke. Trace: "-" and "a" are refused, the second "." is refused, digits build
        // "1.23456" (7 chars), "7" makes 8 chars and "8" and "9" are refused by length.
        precio.setText("");
        for (char typed : "-1a.2.3456789".toCharArray()) {
            precio.getText().append(typed);
        }
        assertEquals("1.234567", precio.getText().toString());
    }

    @Test
    public void guardarSavesTheListThatTheMainScreenThenShows() throws Exception {
        CalculadoraSettings settings = open(CalculadoraSettings.class);
        ((EditText) row(settings, R.id.containerLayout, 0).getChildAt(0)).setText("Caña doble");
        click(settings, R.id.guardarButton);
        assertEquals("Cambios guardados correctamente", ShadowToast.getTextOfLatestToast());

        CalculadoraActivity main = open(CalculadoraActivity.class);
        assertEquals(4, rowCount(main, R.id.conceptoLinearLayout));
        assertEquals("Caña doble", text(row(main, R.id.conceptoLinearLayout, 0), 0));
    }

    @Test
    public void guardarDropsRowsWithBlankNameOrPrice() throws Exception {
        CalculadoraSettings settings = open(CalculadoraSettings.class);
        ((EditText) row(settings, R.id.containerLayout, 0).getChildAt(0)).setText("");
        ((EditText) row(settings, R.id.containerLayout, 1).getChildAt(1)).setText("");
        click(settings, R.id.guardarButton);

        String saved = read(tempXml(settings));
        assertFalse(saved.contains("Caña"));
        assertFalse(saved.contains("Vino"));
        // Surviving rows keep concepto and precio next to each other, with the price written as
        // entered.
        assertTrue(saved.contains("<concepto>Pincho</concepto><precio>2.50</precio>"));
    }

    @Test
    public void agregarConceptoOpensAddConcept() throws Exception {
        assertButtonOpens(CalculadoraSettings.class, R.id.agregarconceptoButton, CalculadoraAddconcept.class);
        // Also when the saved list is not XML.
        write(tempXml(open(CalculadoraSettings.class)), "hola");
        assertButtonOpens(CalculadoraSettings.class, R.id.agregarconceptoButton, CalculadoraAddconcept.class);
    }

    @Test
    public void exportarWritesTheListToTheChosenFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        // mkdirs must succeed, so the Download folder must not already exist in the emulated
        // storage.
        assertTrue(folder.mkdirs());
        CalculadoraSettings settings = open(CalculadoraSettings.class);
        click(settings, R.id.exportarButton);

        ShadowActivity shadow = shadowOf(settings);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.getAction());
        // Stands in for the folder picker by feeding back a tree URI whose document id
        // "primary:Download" names the Download folder.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(tree));

        String exported = read(new File(folder, "pincholadora_export.xml"));
        assertTrue(exported.contains("<concepto>Refresco</concepto>"));

        // The storage root itself has nothing after the colon in its id.
        click(settings, R.id.exportarButton);
        chooser = shadow.getNextStartedActivityForResult().intent;
        // With nothing after the colon the export should land in the storage root, the parent of
        // Download, with the same contents.
        Uri root = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(root));
        assertEquals(exported, read(new File(folder.getParentFile(), "pincholadora_export.xml")));
    }

    @Test
    public void importarReplacesTheListAndOpensTheMainScreen() throws Exception {
        CalculadoraSettings settings = open(CalculadoraSettings.class);
        File chosen = new File(settings.getCacheDir(), "lista.xml");
        write(chosen, UNA_TORTILLA);
        click(settings, R.id.importarButton);

        ShadowActivity shadow = shadowOf(settings);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        // A file URI from the cache directory serves as the picked document.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        // The imported text is stored byte for byte, then the settings screen starts the main
        // screen.
        assertEquals(UNA_TORTILLA, read(tempXml(settings)));
        assertEquals(CalculadoraActivity.class.getName(), startedClass(settings));
        CalculadoraActivity main = open(CalculadoraActivity.class);
        assertEquals("Tortilla", text(row(main, R.id.conceptoLinearLayout, 0), 0));
    }

    @Test
    public void restablecerGoesBackToTheBundledList() throws Exception {
        CalculadoraSettings settings = open(CalculadoraSettings.class);
        write(tempXml(settings), UNA_TORTILLA);
        // Restablecer should delete the saved file rather than rewrite it, so the main screen
        // falls back to the bundled four products.
        click(settings, R.id.restablecerButton);

        assertFalse(tempXml(settings).exists());
        assertEquals(CalculadoraActivity.class.getName(), startedClass(settings));
        CalculadoraActivity main = open(CalculadoraActivity.class);
        assertEquals(4, rowCount(main, R.id.conceptoLinearLayout));
    }

    @Test
    public void volverOpensTheMainScreen() {
        assertButtonOpens(CalculadoraSettings.class, R.id.volverButton, CalculadoraActivity.class);
    }

    // Add concept

    @Test
    public void guardarAppendsTheConceptThatTheMainScreenThenShows() throws Exception {
        // Saving from settings first makes sure temp.xml exists before the add screen reads and
        // appends to it.
        click(open(CalculadoraSettings.class), R.id.guardarButton);
        CalculadoraAddconcept add = open(CalculadoraAddconcept.class);
        ((EditText) add.findViewById(R.id.editTextConcepto)).setText("Bocadillo");
        ((EditText) add.findViewById(R.id.editTextPrecio)).setText("3.20");
        click(add, R.id.guardarButton);
        assertEquals(CalculadoraSettings.class.getName(), startedClass(add));
        // The new element is written inside the existing list, so the file still ends with the
        // closing tags.
        assertTrue(read(tempXml(add)).endsWith("</elemento></datos>"));

        CalculadoraActivity main = open(CalculadoraActivity.class);
        // The appended product is the fifth row, after the four bundled ones, and starts at count
        // 0.
        LinearLayout added = row(main, R.id.conceptoLinearLayout, 4);
        assertEquals("Bocadillo", text(added, 0));
        assertEquals("3.20", text(added, 1));
        assertEquals("0", text(added, 4));
    }

    @Test
    public void addConceptRefusesEmptyFieldsAndPricesNotAboveZero() throws Exception {
        click(open(CalculadoraSettings.class), R.id.guardarButton);
        CalculadoraAddconcept add = open(CalculadoraAddconcept.class);
        String saved = read(tempXml(add));
        // "0" is a number but not above zero; "." passes the empty check yet is not a number.
        String[][] cases = {
                {"", "3", "Ingrese un concepto y un precio antes de agregar contenido"},
                {"Agua", "0", "El precio debe ser un número positivo"},
                {"Agua", ".", "No se pudo agregar el concepto"}};
        for (String[] nameAndPriceAndToast : cases) {
            ((EditText) add.findViewById(R.id.editTextConcepto)).setText(nameAndPriceAndToast[0]);
            ((EditText) add.findViewById(R.id.editTextPrecio)).setText(nameAndPriceAndToast[1]);
            click(add, R.id.guardarButton);
            assertEquals(nameAndPriceAndToast[2], ShadowToast.getTextOfLatestToast());
            // Every refused case must leave the saved file exactly as before.
            assertEquals(saved, read(tempXml(add)));
        }
    }

    @Test
    public void volverGoesBackToSettings() {
        assertButtonOpens(CalculadoraAddconcept.class, R.id.volverButton, CalculadoraSettings.class);
    }
}
