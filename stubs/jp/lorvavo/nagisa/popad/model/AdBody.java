package jp.lorvavo.nagisa.popad.model;

/** Stand-in for PopAd's ad content. */
public class AdBody {
}
