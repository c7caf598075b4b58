package com.welrilia.calculadora;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int green = 2131034162;
        public static int purple_200 = 2131034187;
        public static int purple_500 = 2131034188;
        public static int purple_700 = 2131034189;
        public static int teal_200 = 2131034202;
        public static int teal_700 = 2131034203;
        public static int white = 2131034208;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165272;
        public static int ic_launcher_foreground = 2131165273;

        private drawable() {
        }
    }

    public static final class font {
        public static int digital7 = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static int agregarconceptoButton = 2131296315;
        public static int ajustesButton = 2131296316;
        public static int buttonsLayout = 2131296325;
        public static int cantidadEditText = 2131296326;
        public static int cobrarButton = 2131296331;
        public static int conceptoLinearLayout = 2131296334;
        public static int containerLayout = 2131296336;
        public static int editTextConcepto = 2131296345;
        public static int editTextPrecio = 2131296346;
        public static int exportarButton = 2131296351;
        public static int guardarButton = 2131296355;
        public static int importarButton = 2131296363;
        public static int reiniciarButton = 2131296388;
        public static int restablecerButton = 2131296389;
        public static int resultadoTextView = 2131296390;
        public static int textView = 2131296438;
        public static int textViewConcepto = 2131296439;
        public static int textViewPrecio = 2131296440;
        public static int totalLayout = 2131296447;
        public static int totalTextView = 2131296448;
        public static int volverButton = 2131296458;
        public static int xmlContentTextView = 2131296462;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_calculadora = 2131492892;
        public static int addconcept_calculadora = 2131492893;
        public static int settings_calculadora = 2131492904;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_adaptive_back = 2131558401;
        public static int ic_launcher_adaptive_fore = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int datos = 2131623936;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int app_name_settings = 2131689501;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Calculadora = 2131755277;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
