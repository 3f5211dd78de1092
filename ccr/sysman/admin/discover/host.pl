#!/usr/bin/perl
#
# Prints the host target of this machine for the discover command.
#
# Arguments: the ccr home and the host name. The script runs with no PATH in its
# environment, so it uses no external command.
#
use strict;
use warnings;

my ($ccrHome, $hostName) = @ARGV;

if (!defined $hostName || $hostName eq '')
{
    print STDERR "usage: host.pl <ccr home> <host name>\n";
    exit 1;
}

# Quote the characters that are special inside an XML attribute value.
sub xmlAttr
{
    my ($value) = @_;
    $value =~ s/&/&amp;/g;
    $value =~ s/</&lt;/g;
    $value =~ s/>/&gt;/g;
    $value =~ s/"/&quot;/g;
    return $value;
}

print '<Target TYPE="host" NAME="' . xmlAttr($hostName) . '"/>' . "\n";
exit 0;
