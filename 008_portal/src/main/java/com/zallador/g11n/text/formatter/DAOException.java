package com.zallador.g11n.text.formatter;

public class DAOException extends Exception
{
}
