package compat;

public interface PrefsUtil2 {
}
