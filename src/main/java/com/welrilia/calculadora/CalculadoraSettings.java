package com.welrilia.calculadora;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CalculadoraSettings extends AppCompatActivity {
    private File tempFile;
    /**
     * registerForActivityResult must be called before the activity is started. A field initializer
     * meets that rule; registering later from a click handler would throw.
     */
    private ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Uri uri = data.getData();
                        // The chosen document replaces temp.xml. CalculadoraActivity is then
                        // opened so it reads the new list.
                        importFile(uri);
                        Intent intent = new Intent(this, CalculadoraActivity.class);
                        startActivity(intent);
                    }
                }
            }
    );

    private ActivityResultLauncher<Intent> directoryChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Uri treeUri = data.getData();
                        String selectedDirectory = getSelectedDirectory(treeUri);
                        if (selectedDirectory != null) {
                            // The export file name is fixed, so each export replaces the previous
                            // one in that folder.
                            String filePath = selectedDirectory + File.separator + "pincholadora_export.xml";
                            File xmlFile = new File(filePath);
                            try {
                                // tempFile is set in onCreate before any button can open this
                                // chooser, so it is not null here.
                                exportXmlToFile(xmlFile, tempFile);
                            } catch (IOException | XmlPullParserException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "No se pudo exportar el fichero", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_calculadora);

        TextView textView = findViewById(R.id.textView);

        // Must be set before modificarContenidoFicheroXML and before the export callback, since
        // both read this field.
        tempFile = new File(getFilesDir(), "temp.xml");
        String text = "Para eliminar un producto deje el texto de concepto y el precio vacios. Pinche en Guardar para salvar los cambios.";
        textView.setText(text);

        // Builds one editable row per product in containerLayout and connects the Guardar and
        // add-concept buttons.
        modificarContenidoFicheroXML(tempFile);

        Button volverButton = findViewById(R.id.volverButton);
        Button restablecerButton = findViewById(R.id.restablecerButton);
        Button exportarButton = findViewById(R.id.exportarButton);
        Button importarButton = findViewById(R.id.importarButton);

        volverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalculadoraSettings.this, CalculadoraActivity.class);
                startActivity(intent);
            }
        });

        restablecerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting temp.xml restores the bundled product list the next time it is loaded.
                eliminarFicheroTempXML();
                Intent intent = new Intent(CalculadoraSettings.this, CalculadoraActivity.class);
                startActivity(intent);
            }
        });

        exportarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirectoryChooser();
            }
        });

        importarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
    }

    /**
     * Removes the user's saved list. A file that is already missing is only logged.
     */
    private void eliminarFicheroTempXML() {
        // Obtener la referencia al archivo temp.xml
        File xmlFile = new File(getFilesDir(), "temp.xml");
        if (xmlFile.exists()) {
            // Eliminar el archivo
            boolean deleted = xmlFile.delete();
            if (deleted) {
                Log.d("TAG", "Archivo temp.xml eliminado correctamente");
            } else {
                Log.d("TAG", "No se pudo eliminar el archivo temp.xml");
            }
        } else {
            Log.d("TAG", "El archivo temp.xml no existe");
        }
    }

    /**
     * Shows temp.xml in xmlContentTextView line by line, adding "\n" after each line, including
     * the last.
     */
    private void mostrarContenidoFicheroXML() {
        // Obtener la referencia al archivo temp.xml
        File xmlFile = new File(getFilesDir(), "temp.xml");
        TextView xmlContentTextView = findViewById(R.id.xmlContentTextView);

        if (xmlFile.exists()) {
            try {
                // Abrir el archivo temp.xml en modo lectura
                FileInputStream fis = new FileInputStream(xmlFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder xmlContent = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    xmlContent.append(line).append("\n");
                }
                Log.d("TAG", "Contenido de datos.xml:\n" + xmlContent.toString());
                xmlContentTextView.setText(xmlContent.toString());

                reader.close();
                isr.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("TAG", "El archivo datos.xml no existe");
        }
    }


    /**
     * Loads products from temp.xml or the bundled datos into editable rows and sets up Guardar.
     * Any parse or I/O error is only logged, which can leave the list partly built; the buttons
     * are set up all the same.
     */
    private void modificarContenidoFicheroXML(File tempFile) {
        LinearLayout containerLayout = findViewById(R.id.containerLayout);

        // Obtener la referencia al archivo temp.xml
        InputStream inputStream = null;
        try {
            // Crear una instancia del parser de XML
            XmlPullParser parser = Xml.newPullParser();

            // temp.xml holds the user's edits and takes priority. The bundled raw datos resource
            // is used only when temp.xml does not exist, for example on first run or after
            // Restablecer.
            if (tempFile.exists()) {
                // Si temp.xml existe, usarlo como entrada para el parser
                inputStream = new FileInputStream(tempFile);
            } else {
                // Si temp.xml no existe, usar datos.xml como entrada para el parser
                inputStream = getResources().openRawResource(R.raw.datos);
            }

            // Configurar el parser
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            // Establecer el archivo como entrada del parser
            parser.setInput(inputStream, null);

            // Iterador para recorrer el XML
            int eventType = parser.getEventType();

            String concepto = null;
            String precio = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        Log.d("TAG", "tagName:" + name);
                        if (name.equals("datos")) {
                            // Recorrer el XML
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        // Procesar las etiquetas XML aquí
                                        String tagName = parser.getName();
                                        if (tagName.equals("elemento")) {
                                            // Reiniciar las variables
                                            concepto = null;
                                            precio = null;
                                        } else if (tagName.equals("concepto")) {
                                            // Moves to the text inside the tag. getText() is read
                                            // right after, so the value must be plain text
                                            // directly inside the tag.
                                            parser.next();
                                            concepto = parser.getText();
                                        } else if (tagName.equals("precio")) {
                                            parser.next();
                                            precio = parser.getText();
                                        } else if (tagName.equals("cantidad")) {
                                            parser.next();
                                            String cantidad = parser.getText();

                                            // Crear el layout horizontal
                                            LinearLayout linearLayout = new LinearLayout(this);
                                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                                            // Obtener el ancho de la pantalla del dispositivo
                                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                            int screenWidth = displayMetrics.widthPixels;
                                            // Concepto takes a fixed 80% of the screen width, e.g.
                                            // 864 px on a 1080 px screen. The price field has
                                            // width 0 and weight 2, so it takes the remaining
                                            // space in the row.
                                            int editTextWidth = (int) (screenWidth * 0.8); // Establecer el tamaño del EditText a un 80% del ancho de la pantalla

                                            // Crear el EditText izquierdo con la cadena del concepto
                                            EditText editTextConcepto = new EditText(this);
                                            editTextConcepto.setText(concepto);
                                            LinearLayout.LayoutParams configEditTextConcepto = new LinearLayout.LayoutParams(
                                                    editTextWidth,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                            );
                                            editTextConcepto.setLayoutParams(configEditTextConcepto);
                                            linearLayout.addView(editTextConcepto);

                                            // Crear el EditText derecho con la cadena del precio
                                            EditText editTextPrecio = new EditText(this);
                                            editTextPrecio.setText(precio);
                                            editTextPrecio.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                                            // Establecer el filtro de entrada para números enteros y decimales sin signos
                                            InputFilter[] filters = new InputFilter[2];
                                            filters[0] = new InputFilter.LengthFilter(8); // Establecer el límite de 8 caracteres
                                            filters[1] = new DecimalInputFilter();
                                            editTextPrecio.setFilters(filters);

                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                    0, // Ancho 0: el ancho lo determina el peso
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    2.0f
                                            );
                                            layoutParams.gravity = Gravity.END;
                                            editTextPrecio.setLayoutParams(layoutParams);
                                            linearLayout.addView(editTextPrecio);

                                            // Agregar el layout horizontal al layout principal
                                            containerLayout.addView(linearLayout);
                                        }
                                        break;
                                }
                                eventType = parser.next();
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cerrar el inputStream después de usarlo
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The buttons are set up here so that they work even when the list could not be read.
            // The listener reads the rows at click time, so edits made after loading are saved.
            Button guardarButton = findViewById(R.id.guardarButton);
            guardarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Crear el FileOutputStream para escribir los cambios en el archivo XML
                        FileOutputStream fos = new FileOutputStream(tempFile);

                        // Crear el XmlSerializer para escribir el archivo XML
                        XmlSerializer serializer = Xml.newSerializer();
                        serializer.setOutput(fos, "UTF-8");
                        serializer.startDocument(null, true);
                        serializer.startTag(null, "datos");

                        // Obtener los elementos del LinearLayout containerLayout
                        int childCount = containerLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childView = containerLayout.getChildAt(i);
                            if (childView instanceof LinearLayout) {
                                LinearLayout linearLayout = (LinearLayout) childView;
                                // Index 0 is the concepto EditText and index 1 is the price,
                                // matching the order the loading code adds them in. Changing the
                                // row layout means changing both places.
                                EditText editTextConcepto = (EditText) linearLayout.getChildAt(0);
                                EditText editTextPrecio = (EditText) linearLayout.getChildAt(1);
                                String concepto = editTextConcepto.getText().toString();
                                String precio = editTextPrecio.getText().toString();

                                // Verificar si los campos de concepto y precio están vacíos y no escribir el elemento si alguno lo está
                                if (!concepto.isEmpty() && !precio.isEmpty()) {
                                    // Verificar si el precio es un número válido
                                    try {
                                        // The parsed value is not used. The parse only checks that
                                        // the price is a number; a failure skips the row through
                                        // the catch below.
                                        BigDecimal precioDecimal = new BigDecimal(precio);

                                        serializer.startTag(null, "elemento");
                                        serializer.startTag(null, "concepto");
                                        serializer.text(concepto);
                                        serializer.endTag(null, "concepto");
                                        serializer.startTag(null, "precio");
                                        // The price is written exactly as typed, not in
                                        // BigDecimal's normal form, so "5." stays "5.".
                                        serializer.text(precio);
                                        serializer.endTag(null, "precio");

                                        // Agregar la etiqueta "cantidad" con valor "0"
                                        serializer.startTag(null, "cantidad");
                                        serializer.text("0");
                                        serializer.endTag(null, "cantidad");

                                        serializer.endTag(null, "elemento");
                                    } catch (NumberFormatException e) {
                                        // El precio no es un número válido: se omite el elemento
                                    }
                                }
                            }
                        }

                        serializer.endTag(null, "datos");
                        serializer.endDocument();
                        serializer.flush();
                        fos.close();

                        // Mostrar el Toast
                        Toast.makeText(getApplicationContext(), "Cambios guardados correctamente", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Button agregarconceptoButton = findViewById(R.id.agregarconceptoButton);
            agregarconceptoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TAG", "Agregar concepto");
                    // Crear un Intent para abrir la Activity de destino
                    Intent intent = new Intent(getApplicationContext(), CalculadoraAddconcept.class);
                    // Iniciar la Activity
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Copies the current list (temp.xml, or the bundled datos if none exists) to xmlFile,
     * overwriting any earlier export. Only start tags, end tags and text are copied, so attributes
     * are not kept. Whitespace text between tags is copied as it is.
     */
    public void exportXmlToFile(File xmlFile, File tempFile) throws IOException, XmlPullParserException {
        // Crear una instancia del parser de XML
        XmlPullParser parser = Xml.newPullParser();

        // Obtener la referencia al archivo temp.xml
        InputStream inputStream = null;
        if (tempFile.exists()) {
            // Si temp.xml existe, usarlo como entrada para el parser
            inputStream = new FileInputStream(tempFile);
        } else {
            // Si temp.xml no existe, usar datos.xml como entrada para el parser
            inputStream = getResources().openRawResource(R.raw.datos);
        }

        // Configurar el parser
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);

        // Crear el archivo de destino y un FileOutputStream para escribir el archivo XML
        FileOutputStream fileOutputStream = null;
        try {
            Log.d("TAG", "Fichero de exportación: " + xmlFile.getAbsolutePath());
            fileOutputStream = new FileOutputStream(xmlFile);

            // Crear un XmlSerializer para escribir el archivo XML
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fileOutputStream, StandardCharsets.UTF_8.name());
            serializer.startDocument(null, true);
            // Indentation is turned on after startDocument. It affects only the tags written after
            // this call.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // Iterar a través del XML y escribir las etiquetas en el archivo de destino
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        serializer.startTag(null, parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        serializer.text(parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        serializer.endTag(null, parser.getName());
                        break;
                }
                eventType = parser.next();
            }

            serializer.endDocument();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            inputStream.close();
        }
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted, because XML files are often labelled with different types by
        // different providers.
        intent.setType("*/*");
        fileChooserLauncher.launch(intent);
        Log.d("TAG", "Abrimos el explorador de archivos");
    }

    private void showDirectoryChooser() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        directoryChooserLauncher.launch(intent);
        Log.d("TAG", "Abrimos el explorador de carpetas");
    }

    private String getSelectedDirectory(Uri uri) {
        if (uri != null) {
            // For a tree URI the document id has the form "volume:relative/path". The part after
            // the colon is added to the external storage root, e.g. "primary:Download" becomes
            // "<root>/Download", and "primary:" the root itself.
            String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
            String[] split = treeDocumentId.split(":", 2);
            String path = split[1];
            String selectedDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
            File directory = new File(selectedDirectory);
            // Returns a path only if it names an existing directory on the local file system;
            // otherwise null, and no export happens.
            if (directory.exists() && directory.isDirectory()) {
                return selectedDirectory;
            }
        }
        return null;
    }

    /**
     * Copies the document byte for byte in 1 KB blocks. Its content is not checked as XML here; a
     * bad file will fail the next time it is parsed. The copy is made in the cache directory and
     * moved over temp.xml only once it is whole, so a failed read leaves the list as it was.
     */
    private void importFile(Uri fileUri) {
        File importado = new File(getCacheDir(), "temp.xml");
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(fileUri);
            outputStream = new FileOutputStream(importado);

            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.close();
            importado.renameTo(new File(getFilesDir(), "temp.xml"));

            Log.d("TAG", "Se ha importado el fichero");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "No se pudo importar el fichero", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts only edits that leave the field as an unsigned integer or decimal.
     */
    class DecimalInputFilter implements InputFilter {
        // Patrón para validar que solo sean números enteros y decimales positivos
        private final Pattern decimalPattern = Pattern.compile("[0-9]*\\.?[0-9]*");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Sustituir en el texto original el rango editado por el texto ingresado
            StringBuilder stringBuilder = new StringBuilder(dest);
            stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());
            String resultingText = stringBuilder.toString();

            // Verificar si el texto cumple con el patrón de números enteros y decimales positivos
            if (isValidDecimal(resultingText)) {
                // Returning null tells the framework to keep the edit unchanged.
                return null; // Permitir el texto
            } else {
                // Rechazar el cambio
                if (source.length() == 0) { // Caso de borrado: conservar el texto original
                    return dest.subSequence(dstart, dend);
                } else { // Caso de insertar un texto inválido
                    return ""; // Descartar el texto inválido
                }
            }
        }

        private boolean isValidDecimal(String text) {
            return decimalPattern.matcher(text).matches();
        }
    }
}
