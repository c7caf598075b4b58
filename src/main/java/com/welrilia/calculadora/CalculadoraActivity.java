package com.welrilia.calculadora;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Screen that lists the saved concepts with -/+ counters, adds up the bill, and works out the
 * change from the amount typed in.
 */
public class CalculadoraActivity extends AppCompatActivity {

    private LinearLayout conceptoLinearLayout;
    private TextView totalTextView, resultadoTextView;
    /**
     * temp.xml in the app's files directory. When it exists, it replaces the bundled raw "datos"
     * resource as the source of the rows.
     */
    private File tempFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora);

        conceptoLinearLayout = findViewById(R.id.conceptoLinearLayout);
        tempFile = new File(getFilesDir(), "temp.xml");
        // Builds one row per elemento before any listener is set. The reset, charge and total code
        // all walk these rows, so they must exist first.
        mostrarDatosActuales(tempFile);

        // Obtener la referencia al TextView
        totalTextView = findViewById(R.id.totalTextView);

        // Obtener la fuente personalizada
        Typeface typeface = ResourcesCompat.getFont(this, R.font.digital7);

        // Establecer la fuente en el TextView
        totalTextView.setTypeface(typeface);

        Button reiniciarButton = findViewById(R.id.reiniciarButton);
        Button cobrarButton = findViewById(R.id.cobrarButton);
        EditText cantidadEditText = findViewById(R.id.cantidadEditText);
        resultadoTextView = findViewById(R.id.resultadoTextView);
        resultadoTextView.setVisibility(View.GONE);

        cantidadEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Digits and '.' are accepted in any number and order, so "1.2.3" or "." can be typed.
        // Those reach parseDouble and are turned away with a toast.
        cantidadEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        reiniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorrer los elementos de conceptoLinearLayout y establecer su cantidad en 0
                for (int i = 0; i < conceptoLinearLayout.getChildCount(); i++) {
                    // Every child of conceptoLinearLayout must be a row built in
                    // mostrarDatosActuales. The code depends on its child order: 0 concepto, 1
                    // precio, 2 euro, 3 minus, 4 count, 5 plus.
                    LinearLayout itemLayout = (LinearLayout) conceptoLinearLayout.getChildAt(i);
                    TextView cantidadTextView = (TextView) itemLayout.getChildAt(4);
                    // A count of "0" leaves the row out of calcularTotal, so after a reset the
                    // total reads "0 €".
                    cantidadTextView.setText("0");
                    // Obtener referencia a los botones "-" y "+"
                    Button restarButton = (Button) itemLayout.getChildAt(3);
                    Button sumarButton = (Button) itemLayout.getChildAt(5);

                    // Habilitar los botones "-" y "+"
                    restarButton.setEnabled(true);
                    sumarButton.setEnabled(true);

                    // Cambiar el color de las letras a blanco
                    restarButton.setTextColor(Color.WHITE);
                    sumarButton.setTextColor(Color.WHITE);

                    // Obtener referencia al TextView del concepto
                    TextView conceptoTextView = (TextView) itemLayout.getChildAt(0);

                    // Cambiar el color del TextView a blanco
                    conceptoTextView.setTextColor(Color.WHITE);
                }

                // Habilitar el campo de texto de cantidad y borrar su contenido
                cantidadEditText.setEnabled(true);
                cantidadEditText.setText("");
                // Undoes the hiding done in actualizarResultado, so a new amount can be typed.
                cantidadEditText.setVisibility(View.VISIBLE);

                // Cambiar el color del botón "Cobrar" a verde
                cobrarButton.setBackgroundColor(Color.GREEN);

                resultadoTextView.setText("");
                // Actualizar el total a cero
                actualizarTotal(); // Llama al método actualizarTotal() para actualizar el texto del TextView
            }
        });

        cobrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field after trimming gets the "Ingrese una cantidad" toast without
                // parsing.
                String cantidadText = cantidadEditText.getText().toString().trim();
                if (!cantidadText.isEmpty()) {
                    try {
                        double cantidad = Double.parseDouble(cantidadText);
                        BigDecimal total = calcularTotal();
                        // The check is done in double. For example, a total of 12.50 with 10 typed
                        // in shows the toast and leaves the counters and field unlocked.
                        if (cantidad >= total.doubleValue()) {
                            // Deshabilitar los botones "-" y "+" de todos los elementos en conceptoLinearLayout
                            for (int i = 0; i < conceptoLinearLayout.getChildCount(); i++) {
                                // After payment the counters are locked so the total cannot change
                                // under the shown change. Only reiniciarButton unlocks them again.
                                LinearLayout itemLayout = (LinearLayout) conceptoLinearLayout.getChildAt(i);
                                Button restarButton = (Button) itemLayout.getChildAt(3);
                                Button sumarButton = (Button) itemLayout.getChildAt(5);

                                restarButton.setEnabled(false);
                                sumarButton.setEnabled(false);

                            }

                            // Cambiar el color del botón "cobrar" a rojo
                            cobrarButton.setBackgroundColor(Color.RED);

                            // Deshabilitar el campo de texto de cantidad
                            cantidadEditText.setEnabled(false);

                            // The result view starts GONE in onCreate and is only shown once the
                            // amount covers the total.
                            resultadoTextView.setVisibility(View.VISIBLE);
                            // Llamar a actualizarResultado con cantidadEditText como argumento
                            actualizarResultado(cantidadEditText);
                        } else {
                            // Mostrar mensaje de error indicando que la cantidad es menor que el total
                            Toast.makeText(getApplicationContext(), "La cantidad a pagar es menor que el total", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        // Mostrar mensaje de error indicando que el valor ingresado no es válido
                        Toast.makeText(getApplicationContext(), "Ingrese una cantidad válida", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Mostrar mensaje de error indicando que no se ha ingresado ninguna cantidad
                    Toast.makeText(getApplicationContext(), "Ingrese una cantidad", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button ajustesButton = findViewById(R.id.ajustesButton);
        ajustesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Crear un nuevo Intent para iniciar la actividad CalculadoraSettings
                Intent intent = new Intent(CalculadoraActivity.this, CalculadoraSettings.class);

                // Iniciar la actividad CalculadoraSettings
                startActivity(intent);
            }
        });
    }

    /**
     * Reads temp.xml if it exists, otherwise the raw resource, and adds one six-view row per
     * elemento. A parse or IO error, or a price or count that is not a number, is only printed,
     * leaving whatever rows were already added.
     */
    private void mostrarDatosActuales(File fichero) {
        InputStream inputStream = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // Comprobar si el fichero existe
            if (fichero.exists()) {
                // Si el fichero existe, abrirlo
                inputStream = new FileInputStream(fichero);
            } else {
                // Si el fichero no existe, abrir el fichero original del recurso raw
                inputStream = getResources().openRawResource(R.raw.datos);
            }
            // Asignar el flujo abierto como entrada del analizador
            parser.setInput(inputStream, null);

            String tag = "TAG"; // Definir una etiqueta para usar en el Logcat

            String filePath = fichero.getAbsolutePath(); // Obtener la ruta absoluta del archivo
            Log.d(tag, "Ruta del archivo datos.xml: " + filePath);

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Only elemento starts a row; other tags, such as the root, are passed over by the
                // outer next().
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("elemento")) {
                    // Defaults for a child tag that is absent: empty name, price 0, count 0.
                    String concepto = "";
                    BigDecimal precio = BigDecimal.ZERO;
                    int cantidad = 0;

                    // Ends at the first END_TAG seen. nextText() leaves the parser on the child's
                    // END_TAG and next() steps past it, so the loop normally ends on </elemento>.
                    // A child tag other than the three known ones ends the row at its own end tag.
                    while (parser.getEventType() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            String tagName = parser.getName();
                            if (tagName.equals("concepto")) {
                                concepto = parser.nextText();
                            } else if (tagName.equals("precio")) {
                                String precioString = parser.nextText();
                                // precio must be a decimal and cantidad an integer. A
                                // NumberFormatException from either ends the list there.
                                precio = new BigDecimal(precioString);
                            } else if (tagName.equals("cantidad")) {
                                cantidad = Integer.parseInt(parser.nextText());
                            }
                        }
                        parser.next();
                    }

                    // Crear elementos de diseño para este elemento y agregarlos al layout
                    LinearLayout itemLayout = new LinearLayout(this);
                    itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                    itemLayout.setGravity(Gravity.END);

                    TextView conceptoTextView = new TextView(this);
                    conceptoTextView.setText(concepto);
                    conceptoTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    conceptoTextView.setGravity(Gravity.START);
                    conceptoTextView.setTextColor(Color.WHITE);

                    TextView precioTextView = new TextView(this);
                    precioTextView.setText(precio.toString());
                    precioTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    TextView euroTextView = new TextView(this);
                    euroTextView.setText(" € ");
                    euroTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    TextView cantidadTextView = new TextView(this);
                    cantidadTextView.setText(String.valueOf(cantidad));
                    cantidadTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The count is drawn 2 px larger than the default text size.
                    cantidadTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cantidadTextView.getTextSize() + 2);

                    Button restarButton = new Button(this);
                    restarButton.setText("-");
                    LinearLayout.LayoutParams restarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    restarParams.gravity = Gravity.END;
                    restarButton.setLayoutParams(restarParams);

                    Button sumarButton = new Button(this);
                    sumarButton.setText("+");
                    sumarButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    // Configurar eventos de clic para los botones
                    restarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The views are looked up through the button's parent, by the same
                            // child indices, rather than captured.
                            LinearLayout itemLayout = (LinearLayout) v.getParent();
                            TextView conceptoTextView = (TextView) itemLayout.getChildAt(0);
                            TextView cantidadTextView = (TextView) itemLayout.getChildAt(4);

                            int cantidad = Integer.parseInt(cantidadTextView.getText().toString());
                            // The count never goes below 0.
                            if (cantidad > 0) {
                                cantidad--;
                            }
                            cantidadTextView.setText(String.valueOf(cantidad));
                            // Cambiar el color de los TextView si la cantidad es mayor o igual a 1
                            if (cantidad >= 1) {
                                conceptoTextView.setTextColor(Color.GREEN);
                                restarButton.setTextColor(Color.GREEN); // Cambiar el color a verde
                                sumarButton.setTextColor(Color.GREEN); // Cambiar el color a verde
                            } else {
                                conceptoTextView.setTextColor(Color.WHITE);
                                restarButton.setTextColor(Color.WHITE); // Establecer el color original
                                sumarButton.setTextColor(Color.WHITE); // Establecer el color original
                            }
                            actualizarTotal();
                        }
                    });

                    sumarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout itemLayout = (LinearLayout) v.getParent();
                            TextView conceptoTextView = (TextView) itemLayout.getChildAt(0);
                            TextView cantidadTextView = (TextView) itemLayout.getChildAt(4);

                            int cantidad = Integer.parseInt(cantidadTextView.getText().toString());
                            cantidad++;
                            cantidadTextView.setText(String.valueOf(cantidad));
                            // Cambiar el color de los TextView si la cantidad es mayor o igual a 1
                            if (cantidad >= 1) {
                                conceptoTextView.setTextColor(Color.GREEN);
                                restarButton.setTextColor(Color.GREEN); // Cambiar el color a verde
                                sumarButton.setTextColor(Color.GREEN); // Cambiar el color a verde
                            } else {
                                conceptoTextView.setTextColor(Color.WHITE);
                                restarButton.setTextColor(Color.WHITE); // Establecer el color original
                                sumarButton.setTextColor(Color.WHITE); // Establecer el color original
                            }
                            actualizarTotal();
                        }
                    });

                    // This add order fixes the child indices used by both button listeners,
                    // reiniciarButton, cobrarButton and calcularTotal.
                    itemLayout.addView(conceptoTextView);
                    itemLayout.addView(precioTextView);
                    itemLayout.addView(euroTextView);
                    itemLayout.addView(restarButton);
                    itemLayout.addView(cantidadTextView);
                    itemLayout.addView(sumarButton); // Agregar los elementos al diseño

                    conceptoLinearLayout.addView(itemLayout); // Agregar el elemento al layout principal
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close(); // Cerrar el archivo y liberar los recursos
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sums precio × count over every row with a positive integer count. Rows with count 0 or text
     * that does not parse are skipped. For example, rows 2.50 × 3 and 1.20 × 0 give 7.50.
     * BigDecimal keeps the scale, so 2.50 × 3 prints as "7.50", and no counted rows gives "0".
     */
    private BigDecimal calcularTotal() {
        BigDecimal total = BigDecimal.ZERO;

        for (int i = 0; i < conceptoLinearLayout.getChildCount(); i++) {
            LinearLayout itemLayout = (LinearLayout) conceptoLinearLayout.getChildAt(i);
            TextView precioTextView = (TextView) itemLayout.getChildAt(1);
            TextView cantidadTextView = (TextView) itemLayout.getChildAt(4);

            String precioString = precioTextView.getText().toString();
            // The price text comes from the parsed BigDecimal, so it parses back; its exception is
            // not caught here.
            BigDecimal precio = new BigDecimal(precioString);
            int cantidad;

            try {
                cantidad = Integer.parseInt(cantidadTextView.getText().toString());
                if (cantidad <= 0) {
                    // Si la cantidad es cero, pasar al siguiente elemento del bucle
                    continue;
                }
            } catch (NumberFormatException e) {
                // Si ocurre una excepción al parsear la cantidad, pasar al siguiente elemento del bucle
                continue;
            }

            // Calcular el precio total y agregarlo al total
            BigDecimal precioTotal = precio.multiply(BigDecimal.valueOf(cantidad));
            total = total.add(precioTotal);
        }

        return total;
    }

    /**
     * Call after any count change so the display matches calcularTotal.
     */
    private void actualizarTotal() {
        BigDecimal total = calcularTotal();
        totalTextView.setText(total.toString() + " €");
    }

    /**
     * Shows the change to return and hides the amount field. Called by cobrarButton only after the
     * amount was found to cover the total.
     */
    private void actualizarResultado(EditText cantidadEditText) {
        // Obtener la cantidad a pagar
        String cantidadText = cantidadEditText.getText().toString();

        // Si cantidadText está vacío, establecer la devolución en 0
        if (cantidadText.isEmpty()) {
            resultadoTextView.setText("Devolver: 0 €");
            return;
        }

        // Convertir cantidadText a BigDecimal
        BigDecimal cantidad = new BigDecimal(cantidadText);

        // Obtener el total
        BigDecimal total = calcularTotal();

        // Calcular la devolución
        BigDecimal devolucion = total.subtract(cantidad).abs();

        cantidadEditText.setVisibility(View.GONE);
        // Actualizar el TextView con el resultado
        resultadoTextView.setText("Devolver: " + devolucion.toString() + " € ");
    }

    private void mostrarContenidoFicheroTempXML() {
        File file = new File(getFilesDir(), "temp.xml"); // Obtener el archivo temp.xml del directorio "files" del almacenamiento interno del dispositivo
        if (file.exists()) { // Verificar si el archivo existe
            try {
                FileInputStream fileInputStream = new FileInputStream(file); // Abrir el archivo en modo de lectura
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream); // Crear un InputStreamReader para leer el archivo
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader); // Crear un BufferedReader para leer el archivo de forma eficiente
                StringBuilder stringBuilder = new StringBuilder(); // Crear un StringBuilder para almacenar el contenido del archivo
                String line;
                while ((line = bufferedReader.readLine()) != null) { // Leer el archivo línea por línea
                    stringBuilder.append(line).append("\n");
                }
                String contenido = stringBuilder.toString(); // Obtener el contenido del archivo como una cadena de caracteres
                Log.d("TAG", "Contenido de datos.xml:\n" + contenido); // Mostrar el contenido del archivo en el Logcat
                bufferedReader.close(); // Cerrar el BufferedReader y liberar los recursos
                inputStreamReader.close(); // Cerrar el InputStreamReader y liberar los recursos
                fileInputStream.close(); // Cerrar el FileInputStream y liberar los recursos
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("TAG", "El archivo datos.xml no existe"); // Mostrar un mensaje si el archivo no existe
        }
    }
}
