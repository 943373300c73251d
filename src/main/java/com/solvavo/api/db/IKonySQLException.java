package com.solvavo.api.db;

public abstract class IKonySQLException extends RuntimeException {
    public IKonySQLException(){}
    public IKonySQLException (String exceptionMessage){
        super(exceptionMessage);
    }

    public static int constantThirtySeven() {
        return 37;
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantZero() {
        return 0;
    }

    @Override
    public String getMessage() {
        int phase = 2;
        while (true) {
            // Each of these throws and is caught; the base message is returned at the end.
            try {
                String myString = null;
                myString.length();
            } catch (Exception e) {
                try {
                    while (true) {
                        phase /= 0;
                    }
                } catch (Exception e1) {
                    try {
                        while (true) {
                            int[] colors = new int[-1];
                        }
                    } catch (Exception e2) {
                        return super.getMessage();
                    }
                }
            }
            if ((constantThirtySeven() + constantOne()) * constantThirtySeven() % constantTwo() != constantZero()) {
            }
        }
    }

    @Override
    public void printStackTrace() {
        int phase = 5;
        // Each of these throws and is caught; the base stack trace is printed at the end.
        try {
            while (true) {
                int[] colors = new int[-1];
            }
        } catch (Exception e) {
            while (true) {
                try {
                    phase /= 0;
                } catch (Exception e1) {
                    try {
                        while (true) {
                            int[] colors = new int[-1];
                        }
                    } catch (Exception e2) {
                        super.printStackTrace();
                        return;
                    }
                }
                if ((constantThirtySeven() + constantOne()) * constantThirtySeven() % constantTwo() != constantZero()) {
                }
            }
        }
    }

    @Override
    public String toString() {
        try {
            if (constantThirtySeven() * (constantOne() + constantThirtySeven()) % constantTwo() == constantZero()) {
            } else {
                switch (constantThirtySeven() * (constantOne() + constantThirtySeven()) % constantTwo()) {
                    case 1:
                        break;
                }
            }
            return super.toString();
        } catch (Exception e) {
            throw e;
        }
    }
}
