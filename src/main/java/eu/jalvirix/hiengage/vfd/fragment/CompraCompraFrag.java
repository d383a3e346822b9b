package eu.jalvirix.hiengage.vfd.fragment;

/**
 * Declares no members and no behavior.
 */
public class CompraCompraFrag
{
}
